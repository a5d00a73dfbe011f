/*
 * Chooses which mock response a REST mock action returns by running each incoming request through
 * three fallbacks in turn: conditional matches, then per-signature default responses, then the
 * action's default response, with route-to-live forwarding used when none of them produces a name.
 * The conditional-match list and signature factory are built from the action's config at
 * construction and rebuilt after files are loaded, and the matcher reads both. The Swing editor is
 * built lazily on first request, and its match, response and signature editors plus the overview
 * pane are linked through shared change and selection listeners. A nested action imports request
 * and response files, pairs them by base name and adds them through the editors' add listeners.
 */
package com.eviware.soapui.impl.wsdl.mock.dispatch.conditionalmatch;

import com.eviware.soapui.actions.VirtTransactionLogPrefs;
import com.eviware.soapui.config.ConditionalMatchSignatureModelConfig;
import com.eviware.soapui.config.RESTMockActionConfig;
import com.eviware.soapui.config.RESTMockResponseConfig;
import com.eviware.soapui.impl.conditionalmatchconfig.ConditionalMatchConfiguration;
import com.eviware.soapui.impl.rest.mock.RestMockAction;
import com.eviware.soapui.impl.rest.mock.RestMockRequest;
import com.eviware.soapui.impl.rest.mock.RestMockResponse;
import com.eviware.soapui.impl.rest.mock.RestMockService;
import com.eviware.soapui.impl.wsdl.mock.dispatch.AbstractMockOperationDispatcher;
import com.eviware.soapui.impl.wsdl.mock.dispatch.MockOperationDispatchFactory;
import com.eviware.soapui.impl.wsdl.mock.dispatch.MockOperationDispatcher;
import com.eviware.soapui.impl.wsdl.mock.dispatch.conditionalmatch.itemoverview.ConditionalMatchItemOverviewView;
import com.eviware.soapui.impl.wsdl.mock.dispatch.conditionalmatch.itemoverview.ConditionalMatchSelectItemListener;
import com.eviware.soapui.impl.wsdl.mock.dispatch.conditionalmatch.itemoverview.ItemOverview;
import com.eviware.soapui.impl.wsdl.mock.dispatch.conditionalmatch.itemoverview.ItemOverviewType;
import com.eviware.soapui.impl.wsdl.mock.dispatch.conditionalmatch.requesteditor.ConditionalMatchEditor;
import com.eviware.soapui.impl.wsdl.mock.dispatch.conditionalmatch.responseeditor.ConditionalMatchResponseEditor;
import com.eviware.soapui.impl.wsdl.mock.dispatch.conditionalmatch.signatureeditor.ChangeDefaultResponseListener;
import com.eviware.soapui.impl.wsdl.mock.dispatch.conditionalmatch.signatureeditor.ConditionalMatchSignatureEditor;
import com.eviware.soapui.impl.wsdl.mock.dispatch.conditionalmatch.statistics.ConditionalMatchStatistics;
import com.eviware.soapui.impl.wsdl.mock.dispatch.route.to.live.RouteToLiveClientPool;
import com.eviware.soapui.impl.wsdl.mock.dispatch.route.to.live.impl.RouteToLiveClientPoolImpl;
import com.eviware.soapui.impl.wsdl.mock.dispatch.route.to.live.impl.RouteToLiveRestResponseBuilder;
import com.eviware.soapui.model.conditionalMatching.ConditionalMatchRequestTreeModel;
import com.eviware.soapui.model.conditionalMatching.SortedSignatureAttributesFactory;
import com.eviware.soapui.model.conditionalMatching.mappers.ConditionalMatchRequestTreeModelMapper;
import com.eviware.soapui.model.conditionalMatching.matchers.ConditionalMatcher;
import com.eviware.soapui.model.conditionalMatching.matchers.dto.ConditionalMatchModelDto;
import com.eviware.soapui.model.conditionalMatching.matchers.dto.ConditionalMatchModelDtoMapper;
import com.eviware.soapui.model.mock.GenericMockRequest;
import com.eviware.soapui.model.mock.GenericMockResponse;
import com.eviware.soapui.model.mock.GenericMockService;
import com.eviware.soapui.model.mock.MockOperation;
import com.eviware.soapui.model.mock.MockResult;
import com.eviware.soapui.support.MessageSupport;
import com.eviware.soapui.support.UISupport;
import com.welvitro.ready.core.ApplicationEnvironment;
import com.welvitro.ready.core.ReadyApiServiceLocator;

import jakarta.annotation.Nullable;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.io.File;
import java.net.http.HttpResponse;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Function;
import java.util.stream.Collectors;

import javax.swing.AbstractAction;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;
import javax.swing.filechooser.FileFilter;

import org.apache.commons.io.FilenameUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ConditionalMatchMockOperationDispatcher extends AbstractMockOperationDispatcher<RestMockRequest, RestMockResponse> implements RouteToLiveDispatcher<RestMockRequest> {
	private static final Logger logger = LoggerFactory.getLogger(ConditionalMatchMockOperationDispatcher.class);
	private static final MessageSupport messages = MessageSupport.getMessages(ConditionalMatchMockOperationDispatcher.class);
	/**
	 * Leases an HTTP client per routing configuration when a request is forwarded live; supplied
	 * by the factory as a shared singleton.
	 */
	private final RouteToLiveClientPool clientPool;
	/**
	 * Turns a live HTTP reply into a mock response, using a freshly built empty response as the
	 * base.
	 */
	private final RouteToLiveRestResponseBuilder builder;
	private final RestMockAction restMockAction;
	/**
	 * Config of the action captured once in the constructor; when it is null the refresh does
	 * nothing and the match list and signature factory stay null.
	 */
	private final RESTMockActionConfig restMockActionModel;

	private JComponent mainPanel;
	private ConditionalMatchEditor conditionalMatchEditor;
	private ConditionalMatchSignatureEditor conditionalMatchSignatureEditor;
	private ConditionalMatchResponseEditor conditionalMatchResponseEditor;
	private ConditionalMatchItemOverviewView conditionalMatchItemOverview;
	private ChangeDefaultResponseListener changeDefaultResponseListener;

	private ConditionalMatchUIFileLoader fileLoader;
	private ConditionalMatchRequestTreeModelMapper jsonModelMapper;
	private ConditionalMatcher conditionalMatcher;

	/**
	 * DTO form of the configured conditional matches that the matcher reads; rebuilt only by
	 * refreshConditionalMatchModel, so edits to the config are not seen until that runs.
	 */
	private List<ConditionalMatchModelDto> conditionalMatchList;
	/**
	 * Shared by the DTO mapping and by signature matching, so both read the same sorted signature
	 * attributes.
	 */
	private SortedSignatureAttributesFactory sortedSignatureAttributesFactory;


	public ConditionalMatchMockOperationDispatcher(RestMockAction mockOperation, RouteToLiveClientPool clientPool, RouteToLiveRestResponseBuilder builder) {
		super(mockOperation);
		this.restMockActionModel = mockOperation.getConfig();
		this.restMockAction = mockOperation;
		this.clientPool = clientPool;
		this.builder = builder;
		refreshConditionalMatchModel();
	}

	/**
	 * Builds the signature factory first because each conditional match is mapped with it;
	 * swapping these two steps would map the matches against a stale or null factory.
	 */
	public void refreshConditionalMatchModel() {
		if (Objects.isNull(restMockActionModel)) {
			return;
		}

		this.sortedSignatureAttributesFactory = new SortedSignatureAttributesFactory(restMockActionModel.getSignatureList());

		this.conditionalMatchList = restMockActionModel.getConditionalMatchList().stream()
				.map(match -> ConditionalMatchModelDtoMapper.map(match, sortedSignatureAttributesFactory))
				.collect(Collectors.toList());
	}

	/**
	 * Resolved from the injector on first use and cached in the field; the next two getters follow
	 * the same pattern.
	 */
	private ConditionalMatchRequestTreeModelMapper getJsonModelMapper() {
		if (Objects.isNull(jsonModelMapper)) {
			jsonModelMapper = ReadyApiServiceLocator.getInstance().getInjector().getInstance(ConditionalMatchRequestTreeModelMapper.class);
		}
		return jsonModelMapper;
	}

	private ConditionalMatcher getConditionalMatcher() {
		if (Objects.isNull(conditionalMatcher)) {
			conditionalMatcher = ReadyApiServiceLocator.getInstance().getInjector().getInstance(ConditionalMatcher.class);
		}
		return conditionalMatcher;
	}

	private ConditionalMatchUIFileLoader getFileLoader() {
		if (Objects.isNull(fileLoader)) {
			fileLoader = ReadyApiServiceLocator.getInstance().getInjector().getInstance(ConditionalMatchUIFileLoader.class);
		}
		return fileLoader;
	}

	/**
	 * Builds the panel on the first call and returns that same instance afterwards, so the editors
	 * exist only once this has run.
	 */
	@Override
	public JComponent getEditorComponent() {
		if (mainPanel == null) {
			buildMainPanel();
		}

		return mainPanel;
	}

	private void buildMainPanel() {
		// The anonymous listeners read the editor fields when they are called, not when they are
		// created, so assigning those fields further down is enough; a change in any editor
		// refreshes all three lists.
		ConditionalMatchModelChangedListener onConditionalModelChanged = new ConditionalMatchModelChangedListener() {
			@Override
			public void onModelChanged() {
				conditionalMatchEditor.refreshConditionalMatchList();
				conditionalMatchSignatureEditor.refreshSignatureList();
				conditionalMatchResponseEditor.refreshResponseList();
			}
		};

		// Sends each selection or start event to the overview pane and all three editors, keeping
		// the preview and every list in step with one another.
		ConditionalMatchSelectItemListener selectItemListener = new ConditionalMatchSelectItemListener() {
			@Override
			public void onItemSelected(ItemOverview itemOverview) {
				conditionalMatchItemOverview.onItemSelected(itemOverview);
				conditionalMatchEditor.onItemSelected(itemOverview);
				conditionalMatchResponseEditor.onItemSelected(itemOverview);
				conditionalMatchSignatureEditor.onItemSelected(itemOverview);
			}

			@Override
			public void onProceedingsHaveBegun(ItemOverviewType itemOverviewType) {
				conditionalMatchItemOverview.onProceedingsHaveBegun(itemOverviewType);
				conditionalMatchEditor.onProceedingsHaveBegun(itemOverviewType);
				conditionalMatchResponseEditor.onProceedingsHaveBegun(itemOverviewType);
				conditionalMatchSignatureEditor.onProceedingsHaveBegun(itemOverviewType);
			}
		};

		conditionalMatchEditor = new ConditionalMatchEditor(restMockActionModel, (RestMockAction) getMockOperation(), restMockAction);
		conditionalMatchEditor.setConditionalMatchModelChangedListener(onConditionalModelChanged);
		conditionalMatchEditor.setSelectItemListener(selectItemListener);


		conditionalMatchSignatureEditor = new ConditionalMatchSignatureEditor(restMockAction, (RestMockAction) getMockOperation());
		conditionalMatchSignatureEditor.setConditionalMatchModelChangedListener(onConditionalModelChanged);
		conditionalMatchSignatureEditor.setSelectItemListener(selectItemListener);

		conditionalMatchResponseEditor = new ConditionalMatchResponseEditor((RestMockAction) getMockOperation());
		// The lambda reads changeDefaultResponseListener each time it fires, so
		// setChangeDefaultResponseListener works whether it is called before or after the panel is
		// built; while it is null the event is dropped.
		conditionalMatchResponseEditor.setResponseChangeListener(defaultResponse -> {
			if (changeDefaultResponseListener != null) {
				changeDefaultResponseListener.onChange(defaultResponse);
			}
		});
		conditionalMatchResponseEditor.setSelectItemListener(selectItemListener);

		// Responses created from the match editor go through the response editor's own add
		// listener, so they show up in its list.
		conditionalMatchEditor.setResponseAddListener(conditionalMatchResponseEditor.getResponseAddListener());

		//Preview panel on the right
		conditionalMatchItemOverview = new ConditionalMatchItemOverviewView();

		// Main panel, containing the editors (on the left) and preview component displaying a selected item (on the right)
		mainPanel = new JPanel(new BorderLayout());
		// A BoxLayout has to be bound to the panel it lays out, so it replaces the BorderLayout
		// only after the panel exists; the same is done for the editors panel below.
		mainPanel.setLayout(new BoxLayout(mainPanel, BoxLayout.X_AXIS));

		JPanel editorsPanel = new JPanel(new BorderLayout());

		BoxLayout boxLayout = new BoxLayout(editorsPanel, BoxLayout.Y_AXIS);
		editorsPanel.setLayout(boxLayout);

		editorsPanel.add(buildButtonPanel());

		// The first label has no top padding and later ones get 10, which separates each editor
		// section from the one above.
		editorsPanel.add(buildLabel("Conditional Matches: ", 0));

		editorsPanel.add(conditionalMatchEditor);

		editorsPanel.add(buildLabel("Responses: ", 10));
		editorsPanel.add(conditionalMatchResponseEditor);

		editorsPanel.add(buildLabel("Signatures: ", 10));
		editorsPanel.add(conditionalMatchSignatureEditor);

		JPanel viewPanel = new JPanel(new BorderLayout());
		viewPanel.add(conditionalMatchItemOverview, BorderLayout.WEST);
		viewPanel.setPreferredSize(ConditionalMatchViewSettings.ITEM_OVERVIEW_SIZE);
		viewPanel.setBorder(new EmptyBorder(50, 20, 0, 10));

		mainPanel.add(editorsPanel);
		mainPanel.add(viewPanel);
	}

	/**
	 * Wraps the label in a BorderLayout panel so it stays at the left edge instead of stretching,
	 * with a 2-pixel gap below it.
	 */
	private JPanel buildLabel(String text, int topPadding) {
		JLabel requestLabel = new JLabel(text);
		JPanel labelPanel = new JPanel(new BorderLayout());
		labelPanel.add(requestLabel, BorderLayout.WEST);
		labelPanel.setBorder(new EmptyBorder(topPadding, 0, 2, 0));
		return labelPanel;
	}

	@Override
	public boolean hasDefaultResponse() {
		return true;
	}

	public void setChangeDefaultResponseListener(ChangeDefaultResponseListener changeDefaultResponseListener) {
		this.changeDefaultResponseListener = changeDefaultResponseListener;
	}

	private JPanel buildButtonPanel() {
		JPanel buttonPanel = new JPanel(new BorderLayout());
		JButton loadFromFileButton = new JButton();
		loadFromFileButton.setAction(new LoadFromFilesAction());
		loadFromFileButton.setText("Load from files");
		buttonPanel.add(loadFromFileButton, BorderLayout.WEST);
		buttonPanel.setBorder(new EmptyBorder(0, 0, 10, 0));
		return buttonPanel;
	}

	@Nullable
	@Override
	public GenericMockResponse selectMockResponse(GenericMockRequest request, MockResult result) {
		RestMockRequest restMockRequest = (RestMockRequest) request;
		// A null tree model means the request could not be mapped, which the log treats as invalid
		// JSON; no fallback, default or route-to-live step is tried in that case.
		var requestModel = getJsonModelMapper().mapRequest(restMockRequest, getConditionalMatchConfiguration());
		if (Objects.isNull(requestModel)) {
			logger.error("Failed to map request body {} to ConditionalMatchRequestTreeModel body because it seems to be invalid JSON", request.getRequestContent());
			return null;
		}

		// Each later step runs only if the earlier ones returned empty; for example, with
		// signature defaults disabled and route-to-live off, a request with no conditional match
		// falls straight to the action's default response.
		var responseName = matchToConditionalMatch(requestModel)
						.or(() -> matchToSignature(requestModel))
						.or(() -> matchToDefault(restMockRequest));

		if (responseName.isPresent()) {
			logger.info("Fetching selected response by name ({})", responseName);
			// A name was found but the lookup can still fail, in which case null is returned after
			// logging and route-to-live is not tried.
			RestMockResponse response = getMockOperation().getMockResponseByName(responseName.get());
			if (Objects.isNull(response)) {
				logger.error("Cannot find response by name {}", responseName);
			}
			return response;
		}
		// Nothing matched and route to live is off, so the caller gets no response at all.
		if (!isRouteToLiveEnabled()) {
			logger.error("Cannot find response to return");
			return null;
		}

		// Reached only when nothing matched and route-to-live is on; the routed content is copied
		// into the result for the caller.
		GenericMockResponse routedResponse = getRoutedResponse(restMockRequest);
		if (routedResponse != null) {
			result.setRoutedResponseContent(routedResponse.getResponseContent());
		}
		return routedResponse;
	}

	@Nullable
	@Override
	public GenericMockResponse getRoutedResponse(RestMockRequest request) {
		if (!isRouteToLiveEnabled()) {
			return null;
		}

		// Each step can come back empty: no routing configuration, no leased client, or a null
		// reply from send, and any of these leads to the fallback below.
		Optional<HttpResponse<byte[]>> routedResponse = request.getRoutingConfiguration()
						.flatMap(clientPool::lease)
						.map(client -> client.send(request));
		// A live reply becomes a mock response built on a new empty response; otherwise the
		// service's selected route-to-live response is returned, and that may be null.
		return routedResponse.map(response -> (GenericMockResponse) builder.build(response, getEmptyResponse()))
						.orElse(restMockAction.getMockService().getSelectedRouteToLiveResponse());
	}

	/**
	 * Can only run after getEditorComponent has built the panel, because the three editors are
	 * created there and are null before.
	 */
	public void clearFilters() {
		conditionalMatchEditor.clearFilters();
		conditionalMatchResponseEditor.clearFilters();
		conditionalMatchSignatureEditor.clearFilters();
	}

	private ConditionalMatchConfiguration getConditionalMatchConfiguration() {
		return restMockAction.getMockService().getConditionalMatchConfiguration();
	}

	/**
	 * Hands the request model, the cached match DTOs and the service's configuration to the
	 * matcher, and maps any match to its response name.
	 */
	private Optional<String> matchToConditionalMatch(ConditionalMatchRequestTreeModel requestModel) {
		return getConditionalMatcher().processMatching(requestModel, conditionalMatchList,getConditionalMatchConfiguration())
										.map(ConditionalMatchModelDto::getResponseName);
	}

	/**
	 * Gives a signature's default response only when the per-signature feature is enabled, with
	 * header validation switched by the service configuration.
	 */
	private Optional<String> matchToSignature(ConditionalMatchRequestTreeModel requestModel) {
		if (!isDefaultResponsePerSignatureEnabled()) {
			return Optional.empty();
		}
		Optional<String> signatureResponse = getConditionalMatcher()
						.processSignatures(requestModel, sortedSignatureAttributesFactory, isValidateSignatureHeaders())
						.map(ConditionalMatchSignatureModelConfig::getDefaultResponse);

		signatureResponse.ifPresent(s -> logger.info(
						"Default response for signature {} will be returned, because no match was found for request {}",
						s, requestModel));

		return signatureResponse;
	}

	/**
	 * Returns the default response's name only when a response with that name exists and
	 * route-to-live is off; with route-to-live on it returns empty so the request is forwarded
	 * instead.
	 */
	private Optional<String> matchToDefault(RestMockRequest request) {
		if (!isRouteToLiveEnabled()) {
			logger.info(
							"Default response will be returned, because no match was found for request {}",
							request.getRequestContent());
			return Optional.ofNullable(getMockOperation().getMockResponseByName(getMockOperation().getDefaultResponse()))
							.map(RestMockResponse::getName);
		}
		return Optional.empty();
	}

	private boolean isValidateSignature() {
		return getConditionalMatchConfiguration().getValidateSignature();
	}

	private boolean isValidateSignatureHeaders() {
		return getConditionalMatchConfiguration().getValidateSignatureHeaders();
	}

	/**
	 * Needs signature validation on in the service configuration and also either the application
	 * preference (false when unset) or the system property; parseBoolean accepts "true" in any
	 * case and treats a missing value as false.
	 */
	private boolean isDefaultResponsePerSignatureEnabled() {
		if (isValidateSignature() && (ApplicationEnvironment.getSettings().getBoolean(VirtTransactionLogPrefs.DEFAULT_RESPONSE_PER_SIGNATURE, false)
						|| Boolean.parseBoolean(System.getProperty("defaultResponsePerSignatureEnabled")))) {
			return true;
		}
		return false;
	}

	/**
	 * Only a RestMockService can enable route-to-live; any other service type, or a null one,
	 * gives false.
	 */
	private boolean isRouteToLiveEnabled() {
		GenericMockService mockService = getMockOperation().getMockService();
		if (mockService instanceof RestMockService restService) {
			RestMockService service = (RestMockService) mockService;
			if (restService.isRouteToLiveOperation()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Makes a new response with a new config on every call, so built routed responses never share
	 * state.
	 */
	private RestMockResponse getEmptyResponse() {
		return new RestMockResponse(restMockAction, RESTMockResponseConfig.Factory.newInstance());
	}

	@Override
	public List selectMockResponses(GenericMockRequest request, MockResult result) {
		GenericMockResponse response = selectMockResponse(request, result);
		return Objects.nonNull(response) ? List.of(response) : List.of();
	}

	/**
	 * Requires the operation to be a RestMockAction, since the cast fails for anything else, and
	 * shares the client pool and response builder singletons across every dispatcher it builds.
	 */
	public static class Factory implements MockOperationDispatchFactory {

		@Override
		public MockOperationDispatcher build(MockOperation mockOperation) {
			return new ConditionalMatchMockOperationDispatcher(
							(RestMockAction) mockOperation,
							RouteToLiveClientPoolImpl.singleton(),
							RouteToLiveRestResponseBuilder.singleton());
		}

		@Override
		public String getDisplayName() {
			return messages.get("Conditional Match");
		}
	}

	private class LoadFromFilesAction extends AbstractAction {
		/**
		 * Matched against the file name without its extension, so "order-req.json" gives
		 * "order-req", which matches.
		 */
		private static final String REQUEST_FILE_SUFFIX = ".*-req";
		/**
		 * Allows trailing digits so several responses can share one base name, such as "order-rsp"
		 * and "order-rsp2".
		 */
		private static final String RESPONSE_FILE_SUFFIX = ".*-rsp\\d*";

		@Override
		public void actionPerformed(ActionEvent e) {
			// A null result means the dialog returned no files, and nothing is changed.
			File[] files = UISupport.getFileDialogs().openFiles("Select Conditional Match files", buildConditionalMatchFilter());
			if (files == null) {
				return;
			}

			ConditionalMatchUIFileLoader loader = getFileLoader();
			// partitioningBy always yields both keys; any file that is not recognised as a request
			// goes into the response group.
			var requestsAndResponses = Arrays.stream(files)
					.collect(Collectors.partitioningBy(this::isConditionalMatchRequest));
			List<ConditionalMatchFileModel> requests = loader.loadRequests(requestsAndResponses.get(true));
			List<ResponseFileModel> responses = loader.loadResponses(requestsAndResponses.get(false));
			// Cuts each name at its last hyphen, so "order-req" and "order-rsp2" both become
			// "order" and can be paired by that key.
			requests.forEach(request -> request.setName(removeExtensionSuffix(request.getName())));
			responses.forEach(response -> response.setName(removeExtensionSuffix(response.getName())));

			// toMap throws IllegalStateException when two request files reduce to the same name,
			// such as "order-req.json" and "order-req.xml"; responses are grouped instead, so one
			// name may have many.
			Map<String, ConditionalMatchFileModel> requestsMap = requests.stream().collect(Collectors.toMap(ConditionalMatchFileModel::getName, Function.identity()));
			Map<String, List<ResponseFileModel>> responsesMap = responses.stream().collect(Collectors.groupingBy(ResponseFileModel::getName));
			// Taken from the model before any file is added; the dialog is shown only after the
			// additions and the refresh below.
			ConditionalMatchStatistics statistics = ConditionalMatchStatistics.initializeFromRestModel(restMockActionModel);

			requestsMap.forEach((name, request) -> {
						// Removing the paired entry leaves only unpaired responses in the map for
						// createUnmatchedResponses; a request with two responses adds two matches,
						// and one with none adds a match with a null response.
						List<ResponseFileModel> matchingResponses = responsesMap.remove(name);
						if (Objects.nonNull(matchingResponses)) {
							matchingResponses.forEach(response -> conditionalMatchEditor.getConditionalMatchAddListener().onMatchFromFileAdded(new ConditionalMatchRequestFileModel(request, response)));
						} else {
							conditionalMatchEditor.getConditionalMatchAddListener().onMatchFromFileAdded(new ConditionalMatchRequestFileModel(request, null));
						}
					}
			);

			createUnmatchedResponses(responsesMap);

			// Rebuilds the cached match list and signature factory from the config so that the
			// imported matches are used in dispatching.
			refreshConditionalMatchModel();

			statistics.showStatisticsDialog();
		}

		private boolean isConditionalMatchRequest(File file) {
			// Uses the same name and extension rules as isConditionalMatchFile but accepts only
			// the request pattern.
			String filename = FilenameUtils.removeExtension(file.getName());
			if (filename.matches(REQUEST_FILE_SUFFIX) && hasSupportedExtension(file)) {
				return true;
			}
			return false;
		}

		private boolean isConditionalMatchFile(File file) {
			String filename = FilenameUtils.removeExtension(file.getName());
			// Used by the dialog filter, so only request or response files with a supported
			// extension can be selected.
			if(hasSupportedExtension(file) && (filename.matches(RESPONSE_FILE_SUFFIX) || filename.matches(REQUEST_FILE_SUFFIX))){
				return true;
			}
			return false;
		}

		private boolean hasSupportedExtension(File file) {
			// Compares the extension without its dot using exact, case-sensitive equality, so
			// "JSON" does not match "json".
			return ConditionalMatchFileFilter.SUPPORTED_EXTENSIONS.stream().anyMatch(extension -> extension.equals(FilenameUtils.getExtension(file.getName())));
		}

		private FileFilter buildConditionalMatchFilter() {
			return new FileFilter() {
				@Override
				public boolean accept(File file) {
					// Directories are accepted so the user can browse through folders in the
					// dialog.
					if (file.isDirectory() || isConditionalMatchFile(file)) {
						return true;
					}
					return false;
				}

				@Override
				public String getDescription() {
					return "Conditional Match Files";
				}
			};
		}

		private String removeExtensionSuffix(String name) {
			// Relies on the name containing a hyphen; without one, lastIndexOf gives -1 and
			// substring throws.
			return name.substring(0, name.lastIndexOf("-"));
		}

		/**
		 * Each response left with no request of the same name is added as a standalone response
		 * through the response editor's add listener.
		 */
		private void createUnmatchedResponses(Map<String, List<ResponseFileModel>> responsesMap) {
			responsesMap.forEach((name, responseList) ->
						responseList.forEach(response -> conditionalMatchResponseEditor.getResponseAddListener().onResponseFromFileAdded(response))
			);
		}
	}
}
