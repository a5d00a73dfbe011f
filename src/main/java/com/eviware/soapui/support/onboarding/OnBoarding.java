/*
 * Runs guided tours over the main Swing window: a guide is a list of steps, each naming an entry
 * type and an id, and for each step the code dims the window, leaves a hole around the target
 * component and shows an HTML message in an undecorated popup placed beside that hole with an
 * arrow. runTutorial hands control to a single-thread executor, which builds the popup on the
 * event dispatch thread, turns on tutorialMode and calls next. next undoes what the previous step
 * opened, runs that step's post action, advances the guide and submits executeStep, which
 * dispatches on the step type. Buttons in the page call back through Callback, which queues next,
 * exit or exitWithMessage on the same executor, so steps and callbacks run one at a time in
 * submission order. All state is static (highlighted component, its rectangle, popup, tracked
 * dialogs, detached popup menus), and init must run with the main window before anything that
 * reaches getMainWindow.
 */
package com.eviware.soapui.support.onboarding;

import com.eviware.soapui.SoapUIProSettings;
import com.eviware.soapui.analytics.Analytics;
import com.eviware.soapui.analytics.ReadyApiActions;
import com.eviware.soapui.impl.wsdl.WsdlProject;
import com.eviware.soapui.impl.wsdl.testcase.WsdlTestCase;
import com.eviware.soapui.impl.wsdl.testcase.WsdlTestCaseRunner;
import com.eviware.soapui.impl.wsdl.testcase.WsdlTestRunContext;
import com.eviware.soapui.model.ModelItem;
import com.eviware.soapui.model.mock.GenericMockService;
import com.eviware.soapui.model.mock.MockRunner;
import com.eviware.soapui.model.testsuite.TestRunnable;
import com.eviware.soapui.model.testsuite.TestRunner;
import com.eviware.soapui.model.testsuite.TestStep;
import com.eviware.soapui.settings.UISettings;
import com.eviware.soapui.support.UISupport;
import com.eviware.soapui.support.components.WebViewBasedBrowserComponent;
import com.eviware.soapui.support.components.WebViewBasedBrowserComponentFactory;
import com.eviware.soapui.support.types.StringToObjectMap;
import com.eviware.soapui.ui.common.ThemeUtils;
import com.eviware.soapui.ui.desktop.DesktopPanel;
import com.eviware.x.impl.swing.SwingXFormDialog;
import com.welvitro.ready.core.ApplicationEnvironment;
import com.welvitro.ready.core.EventBus;
import com.welvitro.ready.core.Logging;
import com.welvitro.ready.core.ThreadPools;
import com.welvitro.ready.core.module.ReadyApiDisplayDispatcher;
import com.welvitro.ready.ui.style.GlobalStyles;

import java.awt.AWTEvent;
import java.awt.AlphaComposite;
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.AWTEventListener;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.FocusEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.awt.geom.Area;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javafx.embed.swing.JFXPanel;
import javafx.geometry.Side;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLayer;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRootPane;
import javax.swing.MenuElement;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.plaf.LayerUI;

import org.apache.commons.lang.ArrayUtils;

import static com.eviware.soapui.model.support.ModelSupport.findModelItemById;
import static com.eviware.soapui.support.StringUtils.isNullOrEmpty;
import static com.eviware.soapui.support.onboarding.EntryType.ACTION;
import static com.eviware.soapui.support.onboarding.EntryType.DIALOG;
import static com.eviware.soapui.support.onboarding.EntryType.DROPDOWN_CLICK;
import static com.eviware.soapui.support.onboarding.EntryType.MODULE;
import static com.eviware.soapui.support.onboarding.EntryType.OK_DIALOG;
import static com.eviware.soapui.support.onboarding.EntryType.PANEL;
import static com.eviware.soapui.support.onboarding.EntryType.PANEL_OPENER;
import static com.eviware.soapui.support.onboarding.EntryType.R_CLICK;
import static com.eviware.soapui.support.onboarding.TextResourcesController.Resource.CURRENT_PROGRESS_ELEMENT;
import static com.eviware.soapui.support.onboarding.TextResourcesController.Resource.DARK_CURRENT_PROGRESS_ELEMENT;
import static com.eviware.soapui.support.onboarding.TextResourcesController.Resource.DARK_DONE_PROGRESS_ELEMENT;
import static com.eviware.soapui.support.onboarding.TextResourcesController.Resource.DARK_FUTURE_PROGRESS_ELEMENT;
import static com.eviware.soapui.support.onboarding.TextResourcesController.Resource.DARK_LAST_PROGRESS_ELEMENT;
import static com.eviware.soapui.support.onboarding.TextResourcesController.Resource.DARK_START_PROGRESS_ELEMENT;
import static com.eviware.soapui.support.onboarding.TextResourcesController.Resource.DARK_STYLE;
import static com.eviware.soapui.support.onboarding.TextResourcesController.Resource.DONE_PROGRESS_ELEMENT;
import static com.eviware.soapui.support.onboarding.TextResourcesController.Resource.FUTURE_PROGRESS_ELEMENT;
import static com.eviware.soapui.support.onboarding.TextResourcesController.Resource.LAST_PROGRESS_ELEMENT;
import static com.eviware.soapui.support.onboarding.TextResourcesController.Resource.LIGHT_STYLE;
import static com.eviware.soapui.support.onboarding.TextResourcesController.Resource.PAGE;
import static com.eviware.soapui.support.onboarding.TextResourcesController.Resource.PROJECT_IMG;
import static com.eviware.soapui.support.onboarding.TextResourcesController.Resource.REPORT_IMG;
import static com.eviware.soapui.support.onboarding.TextResourcesController.Resource.START_PROGRESS_ELEMENT;
import static com.eviware.soapui.support.onboarding.TextResourcesController.Resource.TEST_CASE_IMG;
import static com.eviware.soapui.support.onboarding.TextResourcesController.Resource.TEST_SUITE_IMG;
import static com.eviware.soapui.support.swing.SwingUtils.findAllComponentsRecursively;
import static com.welvitro.ready.core.ApplicationEnvironment.getDesktop;
import static com.welvitro.ready.core.ApplicationEnvironment.getWorkspace;
import static com.welvitro.ready.core.module.ModuleType.LOADUI_NG;
import static com.welvitro.ready.core.module.ModuleType.SOAPUI_NG;
import static com.welvitro.ready.util.ReadyTools.isLinux;
import static com.welvitro.ready.util.ReadyTools.isMac;
import static javafx.geometry.Side.BOTTOM;
import static javafx.geometry.Side.LEFT;
import static javafx.geometry.Side.RIGHT;
import static javafx.geometry.Side.TOP;

public class OnBoarding {

    /**
     * Step parameter token that stops highlightPanel, highlightInspector and highlightModule after
     * bringing the target up, without drawing a highlight for it.
     */
    public static final String ENSURE_SHOWN_ONLY = "ensure_shown_only";
    /**
     * Step parameter token that makes highlightPanel click the target through select before it
     * goes on.
     */
    public static final String ENSURE_SELECTED = "ensure_selected";
    /**
     * Separator between tokens in a step's params string; highlightPanel splits on it and handles
     * the tokens in order.
     */
    public static final String PARAMS_DELIMITER = ";";
    /**
     * Handled left to right by highlightPanel: the target is clicked first, then ensure_shown_only
     * returns before any highlight is set.
     */
    public static final String PARAMS_SHOW_AND_SELECT_ONLY = ENSURE_SELECTED + PARAMS_DELIMITER + ENSURE_SHOWN_ONLY;
    /**
     * Params value that executeStep passes for every ACTION step, whatever the step itself
     * carries.
     */
    public static final String RUN = "run";

    /**
     * Shared steps of the functional-testing tour; MAIN_TUTORIAL and STARTUP_TUTORIAL each put
     * their own opening step in front. RUN steps execute a model item and advance at once, typed
     * steps with a null message advance without showing anything, because showMessage runs the
     * proceed callback directly for null text. The R_CLICK params are parsed by
     * ContextMenuParameters.parse into a component class, a point and menu item indexes. The
     * INSPECTOR step's post action switches a UI setting off when next leaves that step.
     */
    public static final OnBoardingStep[] SOAP_TUTORIAL_STEPS = new OnBoardingStep[]{
            new OnBoardingStep(EntryType.RUN, "ddc9a1ab-2055-423e-af1f-365f8c49dbeb", null),
            new OnBoardingStep(EntryType.PANEL, "READY_API_NAVIGATOR", new StringBuilder()
                    .append("The Navigator window displays the test hierarchy (Projects ")
                    .append(TextResourcesController.getTextResource(PROJECT_IMG))
                    .append(", Test Suites ").append(TextResourcesController.getTextResource(TEST_SUITE_IMG))
                    .append(" and Test Cases ").append(TextResourcesController.getTextResource(TEST_CASE_IMG))
                    .append(" ) which makes it easy to group tests.")
                    .append("<p>")
                    .append("Test Cases ").append(TextResourcesController.getTextResource(TEST_CASE_IMG))
                    .append(" include test steps that are the building blocks of a test e.g. make an API call, pull in data from other sources, etc.").toString()),
            new OnBoardingStep(EntryType.PANEL, "a25567e2-cf41-495c-aaad-04a9513059a6_RequestEditor",
                    "Now, let's look at a test step in more detail. In the Request editor we can see the details of the \"Login test step\"." +
                            "<p>"+
                            "You can configure the API request by modifying the values in the parameters and/or payload."),
            new OnBoardingStep(EntryType.R_CLICK, "a25567e2-cf41-495c-aaad-04a9513059a6_ResponseEditor",
                    "Now, let's look at the response.<p>" +
                            "If you want to automatically validate an API response, you can use Assertions.<p>" +
                            "With a right-click, create an Assertion to validate JSON or XML.",
                    "com.eviware.soapui.support.editor.views.xml.outline.support.JsonObjectTree_1:1_1,2_"
                            + ENSURE_SHOWN_ONLY),
            new OnBoardingStep(EntryType.INSPECTOR, "a25567e2-cf41-495c-aaad-04a9513059a6_AssertionsPanel",
                    "Explore Assertion types - Assertions make it easy to validate things like content, response times (SLA) and sophisticated business logic.",
                    null, () -> ApplicationEnvironment.getSettings().setBoolean(UISettings.SHOW_STEP_ASSERTIONS_HINT, false)),
            new OnBoardingStep(EntryType.PANEL, "#PROJECT_ID#soapui_DesktopPanel", null, ENSURE_SHOWN_ONLY),
            new OnBoardingStep(EntryType.PANEL, "READY_API_NAVIGATOR",
                    new StringBuilder("Now you are ready to execute your tests - run them at any level (Project ")
                            .append(TextResourcesController.getTextResource(PROJECT_IMG)).
                            append(" , Test Suite ").append(TextResourcesController.getTextResource(TEST_SUITE_IMG))
                            .append(" or Test Case ").append(TextResourcesController.getTextResource(TEST_CASE_IMG))
                            .append(" ).").toString()),
            new OnBoardingStep(EntryType.RUN, "#PROJECT_ID#", null),
            new OnBoardingStep(EntryType.ACTION, "com.eviware.soapui.impl.wsdl.actions.testcase.CreateReportAction",
                    null, RUN),
            new OnBoardingStep(EntryType.OK_DIALOG, "Create Report",
                    new StringBuilder("After your tests have run, you can generate a report by clicking on the Report icon ")
                            .append(TextResourcesController.getTextResource(REPORT_IMG)).append(" .<p>")
                            .append("Here's an example of a report that you can print or save and share with your team.").toString()),
            new OnBoardingStep(EntryType.CLOSE_DIALOG, "JasperViewer", null),
            new OnBoardingStep(null, null, "Now you know how to navigate ReadyAPI Test, validate responses, execute tests and generate reports.<p>" +
                    "You're ready to create a test from an API Definition or from a URL.<p>" +
                    "Happy Testing...")
    };

    /**
     * Extra bit OR-ed into the event mask of the toolkit listener that tuneToolkit installs, next
     * to the mouse, motion and wheel masks.
     */
    private static final int GRAB_EVENT_MASK = 1 << 31; /* 0x80000000 */
    private static final String ONBOARDING_MODE_OPTION_NAME = "onboarding.enabled";
    /**
     * Read once at class load from the system property; only a value equal to "true" ignoring case
     * keeps the feature on, and a missing property counts as "true". When false, init and
     * runTutorial return without doing anything.
     */
    private static final boolean ONBOARDING_ENABLED = System.getProperty(ONBOARDING_MODE_OPTION_NAME, "true").equalsIgnoreCase("true");
    private static final boolean ALLOW_USER_TO_CLICK_BY_CONTROL = false;
    /**
     * The popup is always MESSAGE_WIDTH by MESSAGE_HEIGHT pixels when placed beside a highlight,
     * and the arrow's TRIANGLE_HEIGHT is taken out of the body on the arrow side.
     */
    private static final int MESSAGE_WIDTH = 350;
    private static final int MESSAGE_HEIGHT = 300;
    /**
     * Arrow depth and half of its base; a base of 2 * 10 = 20 pixels is centred on the arrow
     * offset.
     */
    private static final int TRIANGLE_HEIGHT = 10;
    private static final int TRIANGLE_BASE_HALF = 10;
    /**
     * Gap between the highlighted rectangle and the message; getRectForComponent also uses five
     * times this value, 100 pixels, to enlarge DROPDOWN_CLICK targets.
     */
    private static final int BUTTON_DISTANCE = 20;
    /**
     * Border thickness on the sides of the message that carry no arrow, and on every side of the
     * centred popup.
     */
    private static final int SHADOW_WIDTH = 1;

    /**
     * Inset applied on every side when setDialogBounds moves a tracked dialog into a free area,
     * e.g. an area 1000 wide becomes a dialog 940 wide starting 30 pixels in.
     */
    private static final int DIALOG_MARGIN = 30;
    /**
     * Upper bound on the waitForEntry calls made by waitForDialog before it gives up.
     */
    private static final int MAX_DIALOG_WAIT_ATTEMPTS = 20;
    /**
     * HTML put in place of NOTNOW on the startup step; its onclick calls Callback.notNow through
     * the CALLBACK object bound in showMessage.
     */
    private static final String STARTUP_NOT_NOW = "<div class=\"step-button\" id=\"grey\" onclick=\"CALLBACK.notNow();\">Not now</div>";
    private static final String MISSING_NOT_NOW_BUTTON = "";
    private static final String STARTUP_PROCEED = "Take the tour";
    private static final String PROCEED_NEXT = "Next";
    private static final String PROCEED_START = "Let's go!";
    private static final String PROCEED_OK = "OK";
    /**
     * The inline style widens the step button for the longer finish label; getProceedButtonText
     * returns it through the guide on the last UI step.
     */
    private static final String PROCEED_FINISH = "<style>.step-button{width:200px !important;}</style>Back to ReadyAPI Test";
    /**
     * ArrayUtils.add returns a new array with the INTRO step at index 0, so SOAP_TUTORIAL_STEPS
     * itself keeps its own order and length. The other arguments give the sample project resource,
     * an id, the finish label, the module type and a setting entry for the guide to apply.
     */
    public static final OnBoardingGuide MAIN_TUTORIAL = new OnBoardingGuide(
            (OnBoardingStep[]) ArrayUtils.add(SOAP_TUTORIAL_STEPS, 0,
                    new OnBoardingStep(EntryType.INTRO, null,
                            "Let's take a quick tour of ReadyAPI Test." )),
            "/onboarding/Default-SoapUI-Pro-Project.xml",
            "61e04082-3ec6-4977-b3af-d6600f20ae9b", PROCEED_FINISH, SOAPUI_NG,
            new SettingEntry(
                    SoapUIProSettings.DEFAULT_RESPONSE_EDITOR, "Outline")
    );
    /**
     * Same as MAIN_TUTORIAL except for the STARTUP first step, which executeStep shows with the
     * Not now button and the "Take the tour" label instead of the usual ones.
     */
    public static final OnBoardingGuide STARTUP_TUTORIAL = new OnBoardingGuide(
            (OnBoardingStep[]) ArrayUtils.add(SOAP_TUTORIAL_STEPS, 0,
                    new OnBoardingStep(EntryType.STARTUP, null,
                            "Welcome to ReadyAPI Test<p>Would you like to take a tour of a sample project?" )),
            "/onboarding/Default-SoapUI-Pro-Project.xml",
            "61e04082-3ec6-4977-b3af-d6600f20ae9b", PROCEED_FINISH, SOAPUI_NG,
            new SettingEntry(
                    SoapUIProSettings.DEFAULT_RESPONSE_EDITOR, "Outline") );

    /**
     * Finish label of LOAD_TUTORIAL, with the same widening style as PROCEED_FINISH.
     */
    private static final String LOADUI_FINISH = "<style>.step-button{width:200px !important;}</style>Back to LoadUI Pro";
    /**
     * Text shown by exitWithMessage; its OK button runs exit.
     */
    private static final String EXIT_MESSAGE = "You can relaunch the tour from the Help menu at any time.";
    /**
     * Key of the single parameter sent with each SHOW_TUTORIAL_STEP analytics action.
     */
    private static final String ACTION_NAME = "ActionName";
    /**
     * Analytics names indexed by the current UI step in showMessage, so a UI step index must stay
     * below this array's length of eight.
     */
    private static final String[] STEPS_NAMES = {
            "ShowStart",
            "ShowNavigatorStructure",
            "ShowRequestEditor",
            "ShowResponseEditor",
            "ShowAssertionsPanel",
            "ShowWayToRunTest",
            "ShowReport",
            "ShowFinish"
    };

    /**
     * Load-testing tour with its own full step list. Typed steps with a null message advance
     * straight away; DIALOG waits for its dialog, and CLOSE_INSPECTORS and SELECTED_AREA act and
     * advance without a message. PARAMS_SHOW_AND_SELECT_ONLY steps click their target and move on
     * without a highlight.
     */
    public static final OnBoardingGuide LOAD_TUTORIAL = new OnBoardingGuide(
            new OnBoardingStep[]{
                    new OnBoardingStep(EntryType.INTRO, null,
                            "Let's take a quick tour of LoadUI Pro" ),
                    new OnBoardingStep(EntryType.PANEL,
                            "58aa80f7-9550-46f1-9912-2b53bd590e75_ScenarioViewList",
                            "LoadUI Pro reuses ReadyAPI Test functional tests for each load \u201cScenario\u201d." +
                                    "<p>You can create complex performance tests by configuring multiple scenarios.</p>" ),
                    new OnBoardingStep(EntryType.PANEL,
                            "58aa80f7-9550-46f1-9912-2b53bd590e75_ScenarioView305d9115-0f74-4982-a3df-026daf0db621",
                            null,
                            PARAMS_SHOW_AND_SELECT_ONLY ),
                    new OnBoardingStep(EntryType.DROPDOWN_CLICK,
                            "58aa80f7-9550-46f1-9912-2b53bd590e75_profileProperties305d9115-0f74-4982-a3df-026daf0db621",
                            "For each scenario, configure a \u201cLoad Profile\u201d to measure your API performance." ),
                    new OnBoardingStep(EntryType.DROPDOWN_CLICK,
                            "58aa80f7-9550-46f1-9912-2b53bd590e75_durationPicker",
                            "Specify the duration of the load test here." +
                                    "<p>Now let's run the load test.</p>", null ),
                    new OnBoardingStep(EntryType.PANEL,
                            "58aa80f7-9550-46f1-9912-2b53bd590e75_startStopButton",
                            null,
                            PARAMS_SHOW_AND_SELECT_ONLY ),
                    new OnBoardingStep(EntryType.CLOSE_INSPECTORS,
                            "58aa80f7-9550-46f1-9912-2b53bd590e75_closeInspectors", null,
                            null ),
                    new OnBoardingStep(EntryType.SELECTED_AREA,
                            "58aa80f7-9550-46f1-9912-2b53bd590e75_mainChartPane", null,
                            null ),
                    new OnBoardingStep(EntryType.DIALOG,
                            "58aa80f7-9550-46f1-9912-2b53bd590e75_LoadTestStopDialog",
                            null, null ),
                    new OnBoardingStep(EntryType.PANEL,
                            "58aa80f7-9550-46f1-9912-2b53bd590e75_statisticsButton",
                            null, PARAMS_SHOW_AND_SELECT_ONLY ),
                    new OnBoardingStep(EntryType.PANEL,
                            "58aa80f7-9550-46f1-9912-2b53bd590e75_statisticsButton",
                            "Use the \u201cStatistics\u201d tab to examine your load test data." +
                                    "<p>Here you can create customized graphs to highlight important data.</p>",
                            null ),
                    new OnBoardingStep(EntryType.PANEL,
                            "58aa80f7-9550-46f1-9912-2b53bd590e75_loadButton",
                            "Now you know how to navigate LoadUI Pro, configure load test scenarios and examine results." +
                                    "<p>You're ready to create a load test of your own.</p>" +
                                    "<p>Happy Testing...</p>",
                            ENSURE_SELECTED )
            },
            "/onboarding/Default-SoapUI-Pro-Project-readyapi-project.xml",
            "61e04082-3ec6-4977-b3af-d6600f20ae9b", LOADUI_FINISH, LOADUI_NG,
            new SettingEntry( SoapUIProSettings.DEFAULT_RESPONSE_EDITOR, "Outline" ) );
    /**
     * Trimmed ids of every step of every registered guide; checkId answers from this set.
     */
    private static final Set<String> ID_USED_IN_TUTORIALS = new HashSet<>();
    private String finishButtonText;
    /**
     * Guides passed to init; runTutorial throws for any guide not in this set.
     */
    private static final Set<OnBoardingGuide> GUIDES = new HashSet<>();
    /**
     * Written by setComponent on the executor thread and read on the event dispatch thread in
     * updateRect, hence volatile.
     */
    private static volatile Component componentToHighlight;
    /**
     * Highlighted area in the main root pane's coordinates, or null when nothing is highlighted;
     * it drives the hole in the overlay and every message placement.
     */
    private static Rectangle buttonRect;
    private static ActionListener lastActionListener = null;
    private static MouseListener lastMouseListener = null;
    /**
     * The popup dialog, built lazily by buildPopupWindow and set back to null by releaseResources,
     * so each tour after an exit builds a new one.
     */
    private static JDialog frame;
    private static WebViewBasedBrowserComponent browserComponent;
    /**
     * Content panel of the popup; its border leaves room for the arrow and its paintBorder draws
     * the arrow.
     */
    private static JPanel panel;
    /**
     * Exclusions last passed to setupPopupRectangle, kept so the panel paints the arrow for the
     * same placement the window shape was cut for.
     */
    private static Rectangle[] popupExcludes = new Rectangle[0];
    /**
     * Set and cleared on the event dispatch thread; it gates painting of the overlay, blocking of
     * mouse and focus events, window-listener reactions and updateRect.
     */
    private static volatile boolean tutorialMode = false;
    private static ComponentListener componentListener = null;
    /**
     * Dialogs registered through considerDialog that are open now; setDialogBounds moves each into
     * a free area around the highlight.
     */
    private static final Set<JDialog> OPENED_DIALOGS = new HashSet<>();
    /**
     * When true the layer lets mouse and focus events through even in tutorial mode.
     */
    private static volatile boolean clickTransparency = false;
    private static JFrame window;
    private static ReadyApiDisplayDispatcher displayDispatcher;
    /**
     * Menus opened by showContextMenu, kept so hideAndUnselectMenus can close them before the next
     * step.
     */
    private static final List<JPopupMenu> CURRENT_OPENED_POPUP_MENU = new ArrayList<>();
    /**
     * Menu items selected by showContextMenu, kept so hideAndUnselectMenus can deselect them.
     */
    private static final List<MenuElement> SELECTED_MENU_ELEMENTS = new ArrayList<>();
    /**
     * Popup menus taken off components by lockContextMenu, keyed by component, so
     * restoreContextMenus can put them back; a value is null where the component had no menu.
     */
    private static final Map<JComponent, JPopupMenu> POPUP_MENUS_DISCONNECTED_FROM_COMPONENTS = new HashMap<>();
    /**
     * Created once on the first tuneToolkit and set back to null by unTuneToolkit, so the next
     * tuneToolkit builds a new one.
     */
    private static AWTEventListener tunedAwtEventListener = null;
    /**
     * Results of TestRunnable.run from runModelItem, kept so releaseResources can cancel runners
     * still running on exit.
     */
    private static final List RELEASE_ON_EXIT = new ArrayList<>();
    /**
     * Guide being run; set by runTutorial and required non-null by ensureGuideStarted.
     */
    private static OnBoardingGuide currentGuide = null;

    /**
     * Serialises the tutorial flow off the event dispatch thread: step bodies, button callbacks,
     * Escape and dialog-driven layout updates run one at a time in the order they are queued.
     */
    private static final ExecutorService EXECUTOR_SERVICE = Executors.newSingleThreadExecutor();

    /**
     * Lets other code ask whether a tour is running; reads the volatile flag without locking.
     */
    public static boolean isTutorialMode() {
        return tutorialMode;
    }

    /**
     * Null is ignored. Once the dialog opens it joins OPENED_DIALOGS and the layout is recomputed,
     * and once hidden or closed it leaves it again.
     */
    public static void considerDialog( JDialog dialog ) {
        if( dialog == null ) {
            return;
        }
        // One keeper serves as both listeners, because opening comes through the window listener
        // and hiding through the component listener.
        DialogKeeper dialogKeeper = new DialogKeeper( dialog );
        dialog.addComponentListener( dialogKeeper );
        dialog.addWindowListener( dialogKeeper );
    }

    /**
     * Looks the id up in the workspace; an unknown id gives null, which matches neither branch, so
     * nothing runs.
     */
    public static void runModelItem( String id ) {
        ModelItem modelItem = findModelItemById( id, getWorkspace() );
        // The runner returned for the item is kept so exit can cancel it; the second argument of
        // run is passed as true.
        if( modelItem instanceof TestRunnable ) {
            RELEASE_ON_EXIT.add( ( (TestRunnable) modelItem ).run( new StringToObjectMap(), true ) );
        }
        else if( !( modelItem instanceof GenericMockService ) && modelItem instanceof TestStep ) {
            // A lone test step other than a mock service runs against a new runner for its own
            // test case, which is cast to WsdlTestCase.
            WsdlTestCaseRunner wsdlTestCaseRunner = new WsdlTestCaseRunner( (WsdlTestCase) ( (TestStep) modelItem )
                            .getTestCase(),
                    new StringToObjectMap() );
            ( (TestStep) modelItem ).run( wsdlTestCaseRunner, new WsdlTestRunContext( (TestStep) modelItem ) );
        }
    }

    /**
     * Same as highlightPanel with empty params, so the target is always highlighted.
     */
    public static void highlightPanel( String panelId ) {
        highlightPanel( panelId, "" );
    }

    /**
     * Opens the desktop panel named by the id when the id has one underscore, then handles the
     * params tokens, then waits for the PANEL entry with this id and makes it the highlight.
     */
    public static void highlightPanel( String panelId, String params ) {
        if( isNullOrEmpty( panelId ) ) {
            setComponent( null );
        }
        // Only ids with exactly one underscore name a model item, e.g. "abc_RequestEditor" opens
        // the panel for abc, while "READY_API_NAVIGATOR" splits into three parts and opens
        // nothing.
        String[] split = panelId.split( "_" );
        if( split.length == 2 ) {
            ModelItem modelItem =
                    getModelItemForPanelId( split[0] );
            getDesktop().showDesktopPanel( modelItem );
        }
        // Null or empty params skip token handling and go straight to the highlight.
        if( !isNullOrEmpty( params ) ) {
            split = params.split( PARAMS_DELIMITER );
            // Tokens are taken in order, so a selection token placed before ensure_shown_only is
            // still acted on before the method returns.
            for( String param : split ) {
                if( ENSURE_SELECTED.equals( param ) ) {
                    select( PANEL, panelId );
                }
                else if( ENSURE_SHOWN_ONLY.equals( param ) ) {
                    return;
                }
            }
        }
        // Waits for the component registered under PANEL and this id; if none is found or it is
        // detached, the previous highlight stays.
        highlight( PANEL, panelId, null, null );
    }

    /**
     * Ids ending in "soapui" are resolved by looking up the text before the first "soapui" and, if
     * that is a WsdlProject, returning its functional model item, e.g. "p1soapui" gives the
     * functional item of project p1.
     */
    private static ModelItem getModelItemForPanelId( String panelId ) {
        if( panelId.endsWith( "soapui" ) ) {
            ModelItem mainModelItem = getModelItemForPanelId( panelId.substring( 0, panelId.indexOf( "soapui" ) ) );
            if( mainModelItem instanceof WsdlProject ) {
                return ( (WsdlProject) mainModelItem ).getFunctionalModelItem();
            }
        }
        // Any other id, or a prefix that is not a project, falls back to a direct lookup of the
        // whole id.
        return findModelItemById( panelId, getWorkspace() );
    }

    /**
     * Same as highlightInspector with empty params, so the inspector is opened and highlighted.
     */
    public static void highlightInspector( String panelId ) {
        highlightInspector( panelId, "" );
    }

    /**
     * Hides the inspectors of the active module on the event dispatch thread; it relies on the
     * dispatcher given to init.
     */
    public static void closeInspectors() {
        SwingUtilities.invokeLater( () -> displayDispatcher.getActiveModule().getGui().hideInspectors() );
    }

    /**
     * Opens the desktop panel of the model item before the first underscore, waits for the
     * PANEL_OPENER entry under the full id and clicks it, then highlights the PANEL entry under
     * the same id.
     */
    public static void highlightInspector( String panelId, String params ) {
        if( isNullOrEmpty( panelId ) ) {
            setComponent( null );
        }
        // Unlike highlightPanel, the part before the first underscore is used however many parts
        // the id has.
        String[] split = panelId.split( "_" );
        ModelItem modelItem =
                findModelItemById( split[0], getWorkspace() );
        getDesktop().showDesktopPanel( modelItem );
        // A missing or detached opener ends the method silently, leaving the previous highlight in
        // place.
        Component panelOpener = EntryRegistry.waitForComponent( PANEL_OPENER, panelId, params );
        if( panelOpener == null || panelOpener.getParent() == null || panelOpener.getBounds() == null ) {
            return;
        }
        // Clicking the opener is what brings the inspector panel up, so it must come before the
        // highlight looks for that panel.
        clickComponent( panelOpener );
        if( ENSURE_SHOWN_ONLY.equals( params ) ) {
            return;
        }
        highlight( PANEL, panelId, null, null );
    }

    /**
     * Buttons are clicked with doClick, which fires their action listeners. For other components a
     * synthetic press with id 0 at (0,0) is handed straight to each registered mouse listener
     * instead of being dispatched, so only mousePressed handlers react.
     */
    private static void clickComponent( Component component ) {
        if( !( component instanceof JButton ) ) {
            MouseListener[] mouseListeners = component.getMouseListeners();
            for( MouseListener mouseListener : mouseListeners ) {
                mouseListener.mousePressed( new MouseEvent( component, 0, 0, 0, 0, 0, 0, false, 0 ) );
            }
        }
        else {
            ( (JButton) component ).doClick();
        }
    }

    /**
     * Same as the full overload with no listeners and empty params, so the module is highlighted.
     */
    public static void highlightModule( String moduleId ) {
        highlightModule( moduleId, null, "" );
    }

    /**
     * Same as the full overload without an action listener.
     */
    public static void highlightModule( String moduleId, MouseListener mouseListener, String params ) {
        highlightModule( moduleId, null, mouseListener, params );
    }

    /**
     * With ensure_shown_only the module is displayed once its MODULE entry exists and nothing is
     * highlighted; any other params highlight the module entry.
     */
    public static void highlightModule( String moduleId, ActionListener actionListener, MouseListener mouseListener,
            String params ) {
        if( isNullOrEmpty( moduleId ) ) {
            setComponent( null );
        }
        if( ENSURE_SHOWN_ONLY.equals( params ) ) {
            Entry entry = EntryRegistry.waitForEntry( MODULE, moduleId, params );
            if( entry != null ) {
                UISupport.displayModule( moduleId );
            }
        }
        else {
            highlight( MODULE, moduleId, null, mouseListener );
        }
    }

    /**
     * Same as the full overload with no listeners and empty params.
     */
    public static void highlightAction( String actionId ) {
        highlightAction( actionId, "" );
    }

    public static void highlightAction( String actionId, String params ) {
        highlightAction( actionId, null, params );
    }

    /**
     * Same as the full overload without a mouse listener.
     */
    public static void highlightAction( String actionId, ActionListener actionListener, String params ) {
        highlightAction( actionId, actionListener, null, params );
    }

    /**
     * Waits for the ACTION entry with these params and makes it the highlight, passing the action
     * listener on to setComponent.
     */
    public static void highlightAction( String actionId, ActionListener actionListener, MouseListener mouseListener,
            String params ) {
        if( isNullOrEmpty( actionId ) ) {
            setComponent( null );
        }
        highlight( ACTION, actionId, actionListener, null, params );
    }

    /**
     * Waits for the OK_DIALOG entry; if it appears, the dialog is closed on the event dispatch
     * thread.
     */
    public static void confirmDialog( String dialogId, String params ) {
        DialogEntry dialogEntry = (DialogEntry) EntryRegistry.waitForEntry( OK_DIALOG, dialogId, params );
        if( dialogEntry != null ) {
            SwingUtilities.invokeLater( () -> {
                // For a form dialog the return value is set to 1 before hiding it, so code that
                // reads the form's result after it closes sees 1.
                SwingXFormDialog xFormDialog = dialogEntry.getxFormDialog();
                if( xFormDialog != null ) {
                    xFormDialog.setReturnValue( 1 );
                }
                dialogEntry.getDialog().setVisible( false );
            } );
        }
    }

    /**
     * The id is trimmed before the lookup; a dialog that never appears is left as it is.
     */
    public static void closeDialog( String dialogId, String params ) {
        DialogEntry dialogEntry = (DialogEntry) EntryRegistry.waitForEntry( DIALOG, dialogId.trim(), params );
        if( dialogEntry != null ) {
            SwingUtilities.invokeLater( () -> dialogEntry.getDialog().setVisible( false ) );
        }
    }

    /**
     * Opens the context menu that a user would open on a descendant of the PANEL entry and walks
     * its items as listed in params.
     */
    public static void showContextMenu( String panelId, String params ) {
        ContextMenuParameters parameters = ContextMenuParameters.parse( params );
        // An unknown class name leaves clazz null in parse, and then there is nothing to open.
        if( parameters.clazz == null ) {
            return;
        }
        // The params string is passed through to the lookup as well as being parsed here.
        Component component = EntryRegistry.waitForComponent( PANEL, panelId, params );
        if( component == null ) {
            return;
        }
        // The first descendant of the parsed class is taken as the owner of the menu.
        List<Component> allComponentsRecursively = findAllComponentsRecursively( (Container) component,
                new Class[]{parameters.clazz} );
        JComponent popupOwner = (JComponent) allComponentsRecursively.get( 0 );
        if( popupOwner == null ) {
            return;
        }
        // Menus are shown on the event dispatch thread and this call waits, so the lists filled
        // here are complete before the step goes on.
        UISupport.invokeAndWaitIfNotInEDT( () -> {
            JPopupMenu element = popupOwner.getComponentPopupMenu();
            boolean locked = false;
            // A menu that lockContextMenu took off the owner is found in the saved map, attached
            // again for the walk and taken off again at the end, so the owner stays without its
            // own menu while the tutorial holds it.
            if( element == null ) {
                element = POPUP_MENUS_DISCONNECTED_FROM_COMPONENTS.get( popupOwner );
                if( element != null ) {
                    locked = true;
                }
            }
            if( element == null ) {
                return;
            }
            if( locked ) {
                popupOwner.setComponentPopupMenu( element );
            }
            Component invoker = popupOwner;
            Point point = parameters.point;
            // Each index selects an item in the menu open at that level; e.g. indexes 1,2 at point
            // (1,1) open the menu at (1,1), select item 1, and if item 1 has a submenu open it and
            // select its item 2.
            for( int itemIndex : parameters.itemIndexes ) {
                element.show( invoker, point.x, point.y );
                element.getSelectionModel().setSelectedIndex( itemIndex );
                CURRENT_OPENED_POPUP_MENU.add( element );
                // The item is taken from the menu's sub-elements by position, so the index must be
                // below their count.
                MenuElement menuElement = element.getSubElements()[itemIndex];
                menuElement.menuSelectionChanged( true );
                SELECTED_MENU_ELEMENTS.add( menuElement );
                MenuElement[] subElements = menuElement.getSubElements();
                // The first sub-element of the item becomes the next popup, shown at the item's
                // bottom-right corner minus one pixel.
                if( subElements.length > 0 ) {
                    element = (JPopupMenu) subElements[0];
                    invoker = menuElement.getComponent();
                    point = new Point( invoker.getWidth() - 1, invoker.getHeight() - 1 );
                }
            }
            // Undoes the temporary attachment made above.
            if( locked ) {
                popupOwner.setComponentPopupMenu( null );
            }
        } );
    }

    /**
     * Adds a toolkit-wide listener on the event dispatch thread so that, while a menu step is
     * open, mouse input outside the embedded JavaFX panel is stopped before it can close the menu.
     */
    private static void tuneToolkit() {
        UISupport.invokeAndWaitIfNotInEDT( () -> {
            if( tunedAwtEventListener == null ) {
                // The listener is built only once and reused until unTuneToolkit drops it.
                tunedAwtEventListener = ( AWTEventListener ) awtEvent -> {
                    if ( awtEvent instanceof MouseEvent ) {
                        var me = ( MouseEvent ) awtEvent;
                        // Mouse events aimed at a JFXPanel pass, so the message page itself stays
                        // clickable.
                        if ( me.getComponent() instanceof JFXPanel ) {
                            return;
                        }
                        me.consume();
                    }
                    // Every other event that reaches the listener ends in
                    // InterruptEventRuntimeException, the same signal the layer uses; non-mouse
                    // events are not consumed first.
                    throw new InterruptEventRuntimeException();
                };
            }
            // The listener is registered for the extra grab bit as well as mouse, motion and wheel
            // events.
            Toolkit.getDefaultToolkit().addAWTEventListener( tunedAwtEventListener, GRAB_EVENT_MASK
                    | AWTEvent.MOUSE_EVENT_MASK | AWTEvent.MOUSE_MOTION_EVENT_MASK | AWTEvent.MOUSE_WHEEL_EVENT_MASK );
        } );
    }

    /**
     * Does nothing when no listener is installed; otherwise removes it and forgets it so the next
     * tuneToolkit creates a fresh one.
     */
    private static void unTuneToolkit() {
        UISupport.invokeAndWaitIfNotInEDT( () -> {
            if( tunedAwtEventListener != null ) {
                Toolkit.getDefaultToolkit().removeAWTEventListener( tunedAwtEventListener );
                tunedAwtEventListener = null;
            }
        } );
    }

    /**
     * Null clears the highlight: lockContextMenu ignores it and getRectForComponent returns a null
     * rectangle.
     */
    public static void setComponent( Component component ) {
        setComponent( component, null, null );
    }

    /**
     * Takes the popup menus off the component and its descendants, records the component as the
     * target and recomputes the rectangle and layout.
     */
    public static void setComponent( Component component, ActionListener actionListener, MouseListener mouseListener ) {
        addActionListener( component, actionListener );
        addMouseListener( component, mouseListener );
        // Done before the target is stored, so the menus are off by the time the highlight is
        // painted.
        lockContextMenu( component );
        componentToHighlight = component;
        updateRect();
    }

    /**
     * Same as the next overload without a Not now button.
     */
    public static void showMessage( String text, Runnable proceedCallback, int uiCount, int uiCurrent ) {
        showMessage( text, proceedCallback, uiCount, uiCurrent, "" );
    }

    /**
     * The proceed label follows the step position through getProceedButtonText.
     */
    public static void showMessage( String text, Runnable proceedCallback, int uiCount, int uiCurrent
            , String notNowReplacement ) {
        showMessage( text, proceedCallback, uiCount, uiCurrent, notNowReplacement,
                getProceedButtonText( uiCount, uiCurrent ) );
    }

    /**
     * Null text hides the popup, clears the highlight and runs the callback at once on the calling
     * thread, which is how typed steps with no message advance without showing anything.
     */
    public static void showMessage( String text, Runnable proceedCallback, int uiCount, int uiCurrent
            , String notNowReplacement, String proceedReplacement ) {
        // Null callback with null text only hides the popup.
        if( text == null ) {
            getPopupWindow().setVisible( false );
            setComponent( null );
            if( proceedCallback != null ) {
                proceedCallback.run();
            }
            return;
        }
        // Builds the page from the template by replacing the STYLE, PROCEED, NOTNOW and PROGRESS
        // placeholders, with the light or dark style chosen by the current theme.
        String page = TextResourcesController.getTextResource( PAGE );
        String styles;
        if ( ThemeUtils.isLightTheme() ) {
            styles = TextResourcesController.getTextResource( LIGHT_STYLE );
        } else {
            styles = TextResourcesController.getTextResource( DARK_STYLE );
        }
        // MESSAGE is replaced last, so words such as STYLE or PROGRESS inside the step text are
        // not taken as placeholders.
        page = applyStyle( page, styles );
        page = makeProceedButton( page, proceedReplacement );
        page = makeCancelButton( page, notNowReplacement );
        page = makeProgressBar( page, uiCount, uiCurrent );
        // Each message binds a fresh Callback as CALLBACK, so its buttonClicked flag starts false
        // for every step and its proceed action is the one for this step.
        browserComponent.addBootstrapJavaScript( "", "CALLBACK",
                new Callback( proceedCallback ) );
        browserComponent.setContent( page.replace( "MESSAGE", text ) );
        // Analytics run on another pool so the step is not held up; uiCurrent indexes STEPS_NAMES.
        ThreadPools.getThreadPool().submit(() -> {
            Analytics.trackAction( ReadyApiActions.SHOW_TUTORIAL_STEP,
                    ACTION_NAME, STEPS_NAMES[ uiCurrent ] );
        });
        // Recomputes the highlight and placement before the popup is shown, so it appears at its
        // new position.
        updateRect();
        // The popup is shown and then the main window is brought to front. The popup is raised
        // after it, so it stays above the main window also where no window manager keeps it on top.
        JDialog popup = getPopupWindow();
        UISupport.invokeAndWaitIfNotInEDT( () -> popup.setVisible( true ) );
        UISupport.invokeLater( () -> {
            getMainWindow().toFront();
            popup.toFront();
        } );
    }

    /**
     * Created on the first call and returned on every later one; any move, resize, show or hide of
     * the main window recomputes the highlight and layout.
     */
    public static ComponentListener getResizeListener() {
        return componentListener == null ? ( componentListener = new ComponentAdapter() {
            public void componentResized( ComponentEvent e ) {
                updateRect();
            }

            public void componentMoved( ComponentEvent e ) {
                updateRect();
            }

            public void componentShown( ComponentEvent e ) {
                updateRect();
            }

            public void componentHidden( ComponentEvent e ) {
                updateRect();
            }
        } ) : componentListener;
    }

    /**
     * Must run before any tour, since getMainWindow throws until the window is set; it wraps the
     * content pane in a JLayer, watches the window and registers the guides.
     */
    public static void init( JFrame mainWindow, ReadyApiDisplayDispatcher readyApiDisplayDispatcher,
            OnBoardingGuide... guides ) {
        if( !isOnboardingEnabled() ) {
            return;
        }
        window = mainWindow;
        displayDispatcher = readyApiDisplayDispatcher;
        Container contentPane = getMainWindow().getContentPane();
        // The layer paints the dimmed overlay and can stop events for the whole content pane
        // through the LayerUI built by getLayerUI.
        JLayer<Container> layer = new JLayer<>( contentPane, getLayerUI() );
        // Without these masks the layer's processMouseEvent and processFocusEvent would not be
        // called.
        layer.setLayerEventMask( AWTEvent.FOCUS_EVENT_MASK | AWTEvent.MOUSE_EVENT_MASK
                | AWTEvent.MOUSE_MOTION_EVENT_MASK | AWTEvent.MOUSE_WHEEL_EVENT_MASK );
        // Keeps the highlight and popup in step with the window's position and size.
        getMainWindow().addComponentListener( getResizeListener() );
        getMainWindow().setContentPane( layer );
        // While a tour runs, the popup is hidden with the minimised window and shown again on
        // restore.
        getMainWindow().addWindowListener( new WindowAdapter() {
            @Override
            public void windowIconified( WindowEvent e ) {
                if( tutorialMode ) {
                    getPopupWindow().setVisible( false );
                }
            }

            @Override
            public void windowDeiconified( WindowEvent e ) {
                if( tutorialMode ) {
                    getPopupWindow().setVisible( true );
                }
            }

            @Override
            public void windowActivated( WindowEvent e ) {
                // The popup stays on top only while the main window is active, so it does not
                // float over other applications.
                if( tutorialMode ) {
                    getPopupWindow().setAlwaysOnTop( true );
                    // Focus goes to the popup's root pane, where the Escape action is bound.
                    UISupport.invokeLater( getPopupWindow().getRootPane()::grabFocus );
                }
            }

            @Override
            public void windowDeactivated( WindowEvent e ) {
                // Lets other applications cover the popup while the main window is inactive.
                if( tutorialMode ) {
                    getPopupWindow().setAlwaysOnTop( false );
                }
            }
        } );
        // Guides are registered even when never run, so checkId knows their ids from the start.
        for( OnBoardingGuide guide : guides ) {
            registerTutorial( guide );
        }
    }

    /**
     * Throws for a guide that was not passed to init; otherwise the whole start runs later on the
     * executor.
     */
    public static void runTutorial( OnBoardingGuide guide ) {
        if( !isOnboardingEnabled() ) {
            return;
        }
        // Checked before any state changes, so a rejected guide leaves the current one in place.
        if( !GUIDES.contains( guide ) ) {
            throw new RuntimeException( "Guide is not registered" );
        }
        currentGuide = guide;
        // setup, start and next run on the executor after the event dispatch block has returned,
        // so the popup and mode are ready when the first step is submitted.
        EXECUTOR_SERVICE.execute( () -> {
            UISupport.invokeAndWaitIfNotInEDT( () -> {
                closePopupWindows();
                // The popup is built before this block returns, so the first step finds its
                // browser, and before tutorialMode is set, as a cold JavaFX start dispatches
                // events while it waits.
                buildPopupWindow();
                // tutorialMode and the exception skipper are set on the EDT before anything can
                // throw InterruptEventRuntimeException.
                tutorialMode = true;
                EventInterruptionExceptionSkipper.install();
                getMainWindow().repaint();
            } );
            // Any exception in setup or start stays inside the executor task, and next is then not
            // reached.
            guide.setup();
            guide.start();
            next();
        } );
    }

    /**
     * Proceed action of STARTUP and INTRO steps: hides the popup while the guide prepares the
     * workspace, then advances.
     */
    public static void prepareAndNext() {
        ensureGuideStarted();
        getPopupWindow().setVisible( false );
        currentGuide.prepareWorkspace();
        next();
    }

    /**
     * Undoes the previous step before advancing: open menus are closed, the toolkit listener
     * removed and detached popup menus put back.
     */
    public static void next() {
        ensureGuideStarted();
        // The order matters: menus are closed before the listener is removed and menus restored,
        // so no menu is left open or stuck.
        hideAndUnselectMenus();
        unTuneToolkit();
        restoreContextMenus();
        // Runs while the guide still points at the step being left, so its post action is the one
        // executed.
        executePostStepAction();
        // When the guide has no further step the tour ends through exit.
        if( !currentGuide.next() ) {
            exit();
            return;
        }
        executeStep();
    }

    /**
     * Throws unless a tour is running with a guide set; next and prepareAndNext call it before
     * touching the guide.
     */
    public static void ensureGuideStarted() {
        if( !tutorialMode || currentGuide == null ) {
            throw new RuntimeException( "Guide is not started" );
        }
    }

    /**
     * Shows the exit message as the last UI step, e.g. with 8 UI steps as step 7, so the progress
     * bar looks finished; its OK button runs exit.
     */
    public static void exitWithMessage() {
        showMessage( EXIT_MESSAGE, OnBoarding::exit, currentGuide.uiStepCount()
                , currentGuide.uiStepCount() - 1, "", OnBoarding.PROCEED_OK );
    }

    /**
     * Only acts while a tour runs, so a second call does nothing.
     */
    public static void exit() {
        // Clears the highlight and popup first, then undoes menus and listeners, then cancels
        // runners and drops the popup before the mode is turned off.
        if( tutorialMode ) {
            setComponent( null );
            if( getPopupWindow() != null ) {
                getPopupWindow().setVisible( false );
            }
            hideAndUnselectMenus();
            unTuneToolkit();
            restoreContextMenus();
            // The popup, browser and panel are set to null here, so the next tour builds new ones.
            releaseResources();
            // Mode and the exception skipper are turned off on the event dispatch thread, matching
            // how runTutorial turned them on.
            UISupport.invokeAndWaitIfNotInEDT( () -> {
                tutorialMode = false;
                EventInterruptionExceptionSkipper.uninstall();
                getMainWindow().repaint();
            } );
            // The guide restores what it changed only after the tutorial UI is gone.
            currentGuide.restore();
            // Shows the workspace desktop panel and then asks for its focus on the event dispatch
            // thread.
            DesktopPanel desktopPanel = UISupport.showDesktopPanel( getWorkspace() );
            SwingUtilities.invokeLater( () -> desktopPanel.getComponent().requestFocusInWindow() );
            // Announces the end of the tour on the event bus.
            EventBus.getEventBus().post( new OnBoardingExitNotificationMessage() );
        }
    }

    /**
     * Runs the post action of the step being left; nothing runs before the first step or for steps
     * without an action.
     */
    private static void executePostStepAction() {
        OnBoardingStep currentStep = currentGuide.getCurrentStep();
        if( currentStep == null ) {
            return;
        }
        if( currentStep.postStepAction != null ) {
            currentStep.postStepAction.execute();
        }
    }

    /**
     * Submits the current step to the executor instead of running it inline, so the next call that
     * queued it finishes first and steps never overlap.
     */
    private static void executeStep() {
        OnBoardingStep step = currentGuide.getCurrentStep();
        if( step == null ) {
            exit();
        }
        // The step is captured before submission, so the task works on the step that was current
        // when it was queued.
        EXECUTOR_SERVICE.submit( () -> {
            // A step with no type is a plain message whose proceed button advances; the functional
            // tour ends with one.
            if( step.type == null ) {
                setComponent( null );
                showMessage( step.message, OnBoarding::next, currentGuide.uiStepCount(),
                        currentGuide.currentUiStepIndex() );
                return;
            }
            switch( step.type ) {
            // Startup step: no highlight, a Not now button and its own proceed label.
            case STARTUP:
                setComponent( null );
                showMessage( step.message, OnBoarding::prepareAndNext, currentGuide.uiStepCount(),
                        currentGuide.currentUiStepIndex(), STARTUP_NOT_NOW, STARTUP_PROCEED );
                break;
            // Intro step: no highlight and the default labels, with workspace preparation on
            // proceed.
            case INTRO:
                setComponent( null );
                showMessage( step.message, OnBoarding::prepareAndNext, currentGuide.uiStepCount(),
                        currentGuide.currentUiStepIndex() );
                break;
            case MODULE:
                highlightModule( step.id, currentGuide, currentGuide, step.params );
                showMessage( step.message, OnBoarding::next, currentGuide.uiStepCount(),
                        currentGuide.currentUiStepIndex() );
                break;
            // The message is shown before the action is highlighted, and the guide is passed as
            // the action listener.
            case ACTION:
                showMessage( step.message, OnBoarding::next, currentGuide.uiStepCount(),
                        currentGuide.currentUiStepIndex() );
                // Always passes RUN as params, whatever the step carries.
                highlightAction( step.id, currentGuide, RUN );
                break;
            case PANEL:
                highlightPanel( step.id, step.params );
                showMessage( step.message, OnBoarding::next, currentGuide.uiStepCount(),
                        currentGuide.currentUiStepIndex() );
                break;
            // Waits for the dialog and advances without a message; the previous highlight stays
            // while it waits.
            case DIALOG:
                waitForDialog( step.id, step.params );
                next();
                break;
            case INSPECTOR:
                highlightInspector( step.id );
                showMessage( step.message, OnBoarding::next, currentGuide.uiStepCount(),
                        currentGuide.currentUiStepIndex() );
                break;
            // Inspectors are hidden and the tour moves on without a message.
            case CLOSE_INSPECTORS:
                closeInspectors();
                next();
                break;
            // Runs the model item and moves on without a message.
            case RUN:
                runModelItem( step.id );
                next();
                break;
            // Highlights the panel, shows the text, then blocks stray clicks and opens the context
            // menu; next undoes the menu and the listener.
            case R_CLICK:
                highlightPanel( step.id );
                showMessage( step.message, OnBoarding::next, currentGuide.uiStepCount(),
                        currentGuide.currentUiStepIndex() );
                // The listener goes in before the menu is opened, so no click can dismiss it in
                // between.
                tuneToolkit();
                showContextMenu( step.id, step.params );
                break;
            // Same pattern as R_CLICK, but the drop-down is opened by clicking the PANEL_OPENER
            // entry; getRectForComponent enlarges the hole for this type so the dropped list falls
            // inside it.
            case DROPDOWN_CLICK:
                highlightPanel( step.id );
                showMessage( step.message, OnBoarding::next, currentGuide.uiStepCount(),
                        currentGuide.currentUiStepIndex() );
                tuneToolkit();
                // Opened after the listener is installed so it stays open.
                showDropDownMenu( PANEL_OPENER, step.id );
                break;
            // The text is shown first, then the dialog opened by the preceding ACTION step is
            // confirmed.
            case OK_DIALOG:
                showMessage( step.message, OnBoarding::next, currentGuide.uiStepCount(),
                        currentGuide.currentUiStepIndex() );
                confirmDialog( step.id, step.params );
                break;
            // Closes the dialog before the message; with a null message this step simply advances.
            case CLOSE_DIALOG:
                closeDialog( step.id, step.params );
                showMessage( step.message, OnBoarding::next, currentGuide.uiStepCount(),
                        currentGuide.currentUiStepIndex() );
                break;
            // Highlights and advances at once; the highlight is kept into the next step, because
            // next does not clear it.
            case SELECTED_AREA:
                highlightPanel( step.id, step.params );
                next();
                break;
            default:
                break;
            }
        } );
    }

    /**
     * Waits for the entry and clicks it on the event dispatch thread, waiting for the click to
     * finish.
     */
    private static void showDropDownMenu( EntryType panelOpener, String id ) {
        UISupport.invokeAndWaitIfNotInEDT( () -> select( panelOpener, id ) );
    }

    /**
     * Returns at the first non-null result; after MAX_DIALOG_WAIT_ATTEMPTS null results it gives
     * up silently, and the caller still advances.
     */
    private static void waitForDialog( String dialogId, String params ) {
        DialogEntry dialogEntry = null;
        // The check sits at the top of the loop, so a result from the last attempt ends the loop
        // through the bound.
        for( int i = 0; i < MAX_DIALOG_WAIT_ATTEMPTS; i++ ) {
            if( dialogEntry != null ) {
                return;
            }
            dialogEntry = (DialogEntry) EntryRegistry.waitForEntry( DIALOG, dialogId.trim(), params );
        }
    }

    /**
     * Deselects items and hides menus on the event dispatch thread and waits for that, then
     * empties both lists on the calling thread.
     */
    public static void hideAndUnselectMenus() {
        UISupport.invokeAndWaitIfNotInEDT( () -> {
            for( MenuElement element : SELECTED_MENU_ELEMENTS ) {
                element.menuSelectionChanged( false );
            }
            for( JPopupMenu popupMenu : CURRENT_OPENED_POPUP_MENU ) {
                popupMenu.getSelectionModel().clearSelection();
                popupMenu.setVisible( false );
            }
        } );
        // Cleared only after the event dispatch block returns, so no item is forgotten before it
        // is deselected.
        SELECTED_MENU_ELEMENTS.clear();
        CURRENT_OPENED_POPUP_MENU.clear();
    }

    /**
     * Called from Callback.htmlClick for clicks in the page that followed no button; it reopens
     * the menu of the current R_CLICK or DROPDOWN_CLICK step and leaves other steps alone.
     */
    public static void restoreCurrentContextMenu() {
        if( currentGuide == null ) {
            return;
        }
        OnBoardingStep currentStep = currentGuide.getCurrentStep();
        if( currentStep == null ) {
            return;
        }
        // For a context menu the old selection is cleared first so the walk starts from the top
        // menu again.
        if( R_CLICK == currentStep.type ) {
            hideAndUnselectMenus();
            showContextMenu( currentStep.id, currentStep.params );
        }
        else if( DROPDOWN_CLICK == currentStep.type ) {
            showDropDownMenu( PANEL_OPENER, currentStep.id );
        }
    }

    /**
     * Puts every saved menu back on its component, null restoring no menu, then empties the map.
     */
    public static void restoreContextMenus() {
        UISupport.invokeAndWaitIfNotInEDT( () -> {
            // Runs on the event dispatch thread and waits, so the map is cleared only after all
            // menus are back.
            for( Map.Entry<JComponent, JPopupMenu> entry : POPUP_MENUS_DISCONNECTED_FROM_COMPONENTS.entrySet() ) {
                entry.getKey().setComponentPopupMenu( entry.getValue() );
            }
        } );
        // Cleared on the calling thread after the restore has finished.
        POPUP_MENUS_DISCONNECTED_FROM_COMPONENTS.clear();
    }

    /**
     * Adds the guide and the trimmed ids of its steps; steps without an id are skipped.
     */
    private static void registerTutorial( OnBoardingGuide guide ) {
        GUIDES.add( guide );
        for( OnBoardingStep step : guide.getSteps() ) {
            String id = step.id;
            if( id != null ) {
                ID_USED_IN_TUTORIALS.add( id.trim() );
            }
        }
    }

    /**
     * Both the stored ids and the argument are trimmed, so " abc " matches "abc"; null gives
     * false.
     */
    public static boolean checkId( String id ) {
        if( ( id != null ) && ID_USED_IN_TUTORIALS.contains( id.trim() ) ) {
            return true;
        }
        return false;
    }

    /**
     * Takes the popup menu off the component and off every JComponent below it, saving each in the
     * map; non-JComponents, null included, are ignored.
     */
    private static void lockContextMenu( Component component ) {
        UISupport.invokeAndWaitIfNotInEDT( () -> {
            if( !( component instanceof JComponent ) ) {
                return;
            }
            JComponent jComponent = (JComponent) component;
            // The component's own menu is saved as well as its descendants', so
            // restoreContextMenus brings all of them back.
            POPUP_MENUS_DISCONNECTED_FROM_COMPONENTS.put( jComponent, jComponent.getComponentPopupMenu() );
            jComponent.setComponentPopupMenu( null );
            List<Component> allComponentsRecursively = findAllComponentsRecursively( jComponent,
                    new Class[]{JComponent.class} );
            for( Component c : allComponentsRecursively ) {
                JComponent jc = (JComponent) c;
                POPUP_MENUS_DISCONNECTED_FROM_COMPONENTS.put( jc, jc.getComponentPopupMenu() );
                jc.setComponentPopupMenu( null );
            }
        } );
    }

    private static void highlight( EntryType type, String id, ActionListener actionListener,
            MouseListener mouseListener ) {
        highlight( type, id, actionListener, mouseListener, "" );
    }

    /**
     * Waits for the entry and makes it the highlight only if it is found and attached to a parent;
     * otherwise the previous highlight stays.
     */
    private static void highlight( EntryType type, String id, ActionListener actionListener,
            MouseListener mouseListener, String params ) {
        Component component = EntryRegistry.waitForComponent( type, id, params );
        // A component without a parent has no position to convert into root pane coordinates.
        if( component == null || component.getParent() == null || component.getBounds() == null ) {
            return;
        }
        setComponent( component, actionListener, mouseListener );
    }

    /**
     * Waits for the entry with no params and clicks it; a missing entry is ignored.
     */
    private static void select( EntryType entryType, String id ) {
        Component component = EntryRegistry.waitForComponent( entryType, id, null );
        if( component == null ) {
            return;
        }
        clickComponent( component );
    }

    /**
     * Clips the component's bounds to each ancestor and converts the result into the main root
     * pane's coordinates; null gives null, which means no highlight.
     */
    private static Rectangle getRectForComponent( Component component ) {
        if( component == null ) {
            return null;
        }
        // Bounds are expressed in the parent's coordinates, so the parent is the starting level.
        Component source = component.getParent();
        Component destination = getMainWindow().getRootPane();
        Rectangle componentBounds = getVisiblePart( source, component.getBounds(), source );
        // Reads the current step, so a guide step must be current whenever a component is set. The
        // drop-down enlargement adds 100 pixels to width and height, e.g. 120 by 30 becomes 220 by
        // 130.
        if( currentGuide.getCurrentStep().type == EntryType.DROPDOWN_CLICK ) {
            componentBounds.height += BUTTON_DISTANCE * 5;
            componentBounds.width += BUTTON_DISTANCE * 5;
        }
        // Converted from the parent, since the clipped rectangle is still in the parent's
        // coordinates.
        componentBounds = SwingUtilities.convertRectangle( component.getParent(), componentBounds, destination );
        return componentBounds;
    }

    /**
     * Walks up the ancestors; at each one the rectangle is converted to that level and its width
     * or height trimmed so its right or bottom edge stays inside, while the result stays in the
     * source's coordinates.
     */
    private static Rectangle getVisiblePart( Component source, Rectangle componentBounds, Component currentLevel ) {
        if( currentLevel == null ) {
            return componentBounds;
        }
        Rectangle adaptedBouds = SwingUtilities.convertRectangle( source, componentBounds, currentLevel );
        // Example: bounds (50, 0, 200, 40) and an ancestor 180 wide with the source at its origin
        // give 50 + 200 > 180, so the width becomes 130. Only the right and bottom edges are
        // trimmed.
        if( adaptedBouds.x + adaptedBouds.width > currentLevel.getWidth() ) {
            componentBounds.width = currentLevel.getWidth() - adaptedBouds.x;
        }
        if( adaptedBouds.y + adaptedBouds.height > currentLevel.getHeight() ) {
            componentBounds.height = currentLevel.getHeight() - adaptedBouds.y;
        }
        // Stops above the top-level component, whose parent is null.
        return getVisiblePart( source, componentBounds, currentLevel.getParent() );
    }

    private static void addActionListener( Component component, ActionListener actionListener ) {
    }

    private static void addMouseListener( Component component, MouseListener mouseListener ) {
    }

    /**
     * Does nothing outside tutorial mode; otherwise recomputes the rectangle, repaints the overlay
     * and lays out dialogs and popup on the event dispatch thread, waiting for it.
     */
    private static void updateRect() {
        if( !tutorialMode ) {
            return;
        }
        // Repaint comes before layout so the hole matches the new rectangle before the popup
        // moves.
        UISupport.invokeAndWaitIfNotInEDT( new Runnable() {
            @Override
            public void run() {
                buttonRect = getRectForComponent( componentToHighlight );
                getMainWindow().repaint();
                setDialogBounds();
            }
        } );
    }

    /**
     * Gives each open dialog a free area beside the highlight that does not overlap areas already
     * given out, then places the popup away from all of them. The set has no fixed order, so which
     * dialog gets which area is not fixed.
     */
    private static void setDialogBounds() {
        Rectangle[] rectangles = new Rectangle[OPENED_DIALOGS.size()];
        int i = 0;
        for( JDialog openedDialog : OPENED_DIALOGS ) {
            // Slots for dialogs that found no area stay null, and the filter in
            // determineMessagePlacement ignores them.
            MessagePlacement placement = determineMessagePlacement( rectangles );
            if( placement != null ) {
                Rectangle rectangle = placement.rectangle;
                Point point = new Point( rectangle.x, rectangle.y );
                SwingUtilities.convertPointToScreen( point, getMainWindow().getRootPane() );
                // The area's corner is converted to the screen and inset by DIALOG_MARGIN, e.g. an
                // area at (0, 0) sized 1000 by 400 gives a dialog 940 by 340 that starts 30 pixels
                // in.
                openedDialog.setBounds( new Rectangle( point.x + DIALOG_MARGIN, point.y + DIALOG_MARGIN,
                        rectangle.width - DIALOG_MARGIN * 2,
                        rectangle.height - DIALOG_MARGIN * 2 ) );
                rectangles[i++] = rectangle;
            }
        }
        // The areas given to dialogs become exclusions, so the popup takes one of the remaining
        // sides or is centred.
        setupPopupRectangle( rectangles );
    }

    /**
     * Sets the border that leaves room for the arrow and cuts the window to the message outline.
     */
    private static void setupPopupShape( Rectangle... excludes ) {
        MessagePlacement borderRectangle = determineMessagePlacement( excludes );
        // The thick border side follows the chosen side, so the browser content never covers the
        // arrow.
        panel.setBorder( borderRectangle == null ? null : borderRectangle.getMessageBorder() );
        ExPolygon messagePolygon = getMessagePolygon( excludes );
        // A null outline removes any shape from the window.
        getPopupWindow().setShape( messagePolygon );
    }

    /**
     * Stores the exclusions for paintBorder, then places the popup beside the highlight or, when
     * no side fits, centres it.
     */
    private static void setupPopupRectangle( Rectangle... excludes ) {
        popupExcludes = excludes;
        Rectangle messageBounds = getMessageBounds( excludes );
        // Null when nothing is highlighted or every side is excluded; the popup is then a plain
        // 351 by 301 rectangle with a one-pixel border in the middle of the screen.
        if( messageBounds == null ) {
            getPopupWindow().setSize( MESSAGE_WIDTH + 1, MESSAGE_HEIGHT + 1 );
            getPopupWindow().setShape( null );
            panel.setBorder( BorderFactory
                    .createMatteBorder( SHADOW_WIDTH, SHADOW_WIDTH, SHADOW_WIDTH, SHADOW_WIDTH,
                            GlobalStyles.Onboarding.MESSAGE_BORDER_COLOR ) );
            UISupport.centerDialog( getPopupWindow() );
            getPopupWindow().repaint();
        }
        else {
            // Bounds come first so the shape is applied to a window of the message's final size.
            getPopupWindow().setBounds( messageBounds );
            setupPopupShape( excludes );
        }
    }

    /**
     * Every "STYLE" in the template is replaced by the theme's style text.
     */
    private static String applyStyle( String page, String currentStyle ) {
        return page.replace( "STYLE", currentStyle );
    }

    private static String makeProceedButton( String page, String proceedButtonText ) {
        return page.replace( "PROCEED", proceedButtonText );
    }

    /**
     * The last step gets the guide's finish label and step 0 gets "Let's go!"; e.g. with 8 steps
     * index 7 gets the finish label and index 3 gets "Next". With a single step the finish label
     * wins.
     */
    private static String getProceedButtonText( int stepCount, int current ) {
        if( current == stepCount - 1 ) {
            return currentGuide.getFinishButtonText();
        }
        if( current == 0 ) {
            return PROCEED_START;
        }
        return PROCEED_NEXT;
    }

    private static String makeCancelButton( String page, String notNowReplacement ) {
        return page.replace( "NOTNOW", notNowReplacement );
    }

    /**
     * Builds the bar from a start piece, one done piece per earlier step, then the current, future
     * and last pieces; on the last step a start piece closes it instead. Each piece is taken in
     * its light or dark variant by the current theme.
     */
    private static String makeProgressBar( String page, int stepCount, int current ) {
        StringBuilder progress = new StringBuilder();
        if ( ThemeUtils.isLightTheme() ) {
            progress.append(TextResourcesController.getTextResource(START_PROGRESS_ELEMENT));
        } else {
            progress.append(TextResourcesController.getTextResource(DARK_START_PROGRESS_ELEMENT));
        }
        // Example with 5 steps at index 1: start, one done, current, two future (indexes 2 and 3),
        // last.
        for( int i = 0; i < current; i++ ) {
            if ( ThemeUtils.isLightTheme() ) {
                progress.append(TextResourcesController.getTextResource(DONE_PROGRESS_ELEMENT));
            } else {
                progress.append(TextResourcesController.getTextResource(DARK_DONE_PROGRESS_ELEMENT));
            }
        }
        // On the last step, e.g. index 4 of 5, the bar is start, four done, start.
        if( current != stepCount - 1 ) {
            if ( ThemeUtils.isLightTheme() ) {
                progress.append(TextResourcesController.getTextResource(CURRENT_PROGRESS_ELEMENT));
            } else {
                progress.append(TextResourcesController.getTextResource(DARK_CURRENT_PROGRESS_ELEMENT));
            }
            // Counts the steps strictly between the current one and the last.
            for( int i = current + 1; i < stepCount - 1; i++ ) {
                if ( ThemeUtils.isLightTheme() ) {
                    progress.append(TextResourcesController.getTextResource(FUTURE_PROGRESS_ELEMENT));
                } else {
                    progress.append(TextResourcesController.getTextResource(DARK_FUTURE_PROGRESS_ELEMENT));
                }
            }
            if ( ThemeUtils.isLightTheme() ) {
                progress.append(TextResourcesController.getTextResource(LAST_PROGRESS_ELEMENT));
            } else {
                progress.append(TextResourcesController.getTextResource(DARK_LAST_PROGRESS_ELEMENT));
            }
        }
        else {
            // Closes the bar on the last step without current, future or last pieces.
            if ( ThemeUtils.isLightTheme() ) {
                progress.append(TextResourcesController.getTextResource(START_PROGRESS_ELEMENT));
            } else {
                progress.append(TextResourcesController.getTextResource(DARK_START_PROGRESS_ELEMENT));
            }
        }
        return page.replace( "PROGRESS", progress.toString() );
    }

    /**
     * Converts the chosen message corner to screen coordinates and gives the fixed message size;
     * null when there is no placement.
     */
    private static Rectangle getMessageBounds( Rectangle... excludes ) {
        MessagePlacement rectangle = determineMessagePlacement( excludes );
        if( rectangle == null ) {
            return null;
        }
        // The point is cloned because convertPointToScreen changes its argument in place, and the
        // placement's point must stay in root pane coordinates.
        Point window = (Point) rectangle.window.clone();
        SwingUtilities.convertPointToScreen( window, getMainWindow().getRootPane() );
        return new Rectangle( window.x, window.y, MESSAGE_WIDTH, MESSAGE_HEIGHT );
    }

    /**
     * Outline of the message for the same placement, or null when there is none.
     */
    private static ExPolygon getMessagePolygon( Rectangle... excludes ) {
        MessagePlacement rectangle = determineMessagePlacement( excludes );
        if( rectangle == null ) {
            return null;
        }
        return rectangle.getMessagePolygon();
    }

    private static Border getMessageBorder() {
        MessagePlacement rectangle = determineMessagePlacement();
        if( rectangle == null ) {
            return null;
        }
        return rectangle.getMessageBorder();
    }

    /**
     * The class is loaded by name at run time, so a missing class or method ends up in the catch
     * and is only logged.
     */
    private static void closePopupWindows() {
        try {
            // closeCurrent is called as a static method, hence the null target.
            Class.forName( "com.welvitro.ready.license.ui.LicenseReminderDialogConsumer" )
                    .getMethod( "closeCurrent" ).invoke( null );
        }
        catch( Throwable e ) {
            Logging.logError( e );
        }
    }

    private static RectangleWrapper determineMaximumRectangle() {
        if ( buttonRect != null ) {
            final int W = getMainWindow().getWidth();
            final int H = getMainWindow().getHeight();
            final int x = ( int ) buttonRect.getX();
            final int y = ( int ) buttonRect.getY();
            final int w = ( int ) buttonRect.getWidth();
            final int h = ( int ) buttonRect.getHeight();
            List<RectangleWrapper> rects = new ArrayList<>();
            rects.add( new RectangleWrapper( new Rectangle( 0, 0, x + w, y ),
                    new Point( x + w - MESSAGE_WIDTH, y - BUTTON_DISTANCE - MESSAGE_HEIGHT ) ) );
            rects.add( new RectangleWrapper( new Rectangle( 0, 0, x, y + h ),
                    new Point( x, y - BUTTON_DISTANCE - MESSAGE_HEIGHT ) ) );
            rects.add( new RectangleWrapper( new Rectangle( 0, y, x, H - y ),
                    new Point( x - BUTTON_DISTANCE - MESSAGE_WIDTH, y ) ) );
            rects.add( new RectangleWrapper( new Rectangle( 0, y + h, x + w, H - y - h ),
                    new Point( x + w - MESSAGE_WIDTH, y + h + BUTTON_DISTANCE ) ) );
            rects.add( new RectangleWrapper( new Rectangle( x, y + h, W - x, H - y - h ),
                    new Point( x, y + h + BUTTON_DISTANCE ) ) );
            rects.add( new RectangleWrapper( new Rectangle( x + w, y, W - x - w, H - y ),
                    new Point( x + w + BUTTON_DISTANCE, y ) ) );
            rects.add( new RectangleWrapper( new Rectangle( x, 0, W - x, y ),
                    new Point( x, y - BUTTON_DISTANCE - MESSAGE_HEIGHT ) ) );
            rects.add( new RectangleWrapper( new Rectangle( x + w, 0, W - x - w, y + h ),
                    new Point( x + w + BUTTON_DISTANCE, y + h - MESSAGE_HEIGHT ) ) );
            RectangleWrapper rectangle = rects
                    .stream()
                    .max( new Comparator<RectangleWrapper>() {
                        @Override
                        public int compare( RectangleWrapper o1, RectangleWrapper o2 ) {
                            double s1 = area( o1.rectangle );
                            double s2 = area( o2.rectangle );
                            if( s1 == s2 ) {
                                return 0;
                            }
                            return s1 > s2 ? 1 : -1;
                        }

                        private double area( Rectangle rectangle ) {
                            return rectangle.getWidth() * rectangle.getHeight();
                        }
                    } )
                    .get();
            return rectangle;
        }
        return null;
    }

    /**
     * Chooses where the message goes from four bands around the highlight: above, right, below and
     * left. Bands that intersect any non-null exclusion are dropped and the largest remaining area
     * wins; null comes back with no highlight or when every band is excluded.
     */
    private static MessagePlacement determineMessagePlacement( Rectangle... excludes ) {
        if ( buttonRect != null ) {
            final int W = getMainWindow().getWidth();
            final int H = getMainWindow().getHeight();
            final int x = ( int ) buttonRect.getX();
            final int y = ( int ) buttonRect.getY();
            final int w = ( int ) buttonRect.getWidth();
            final int h = ( int ) buttonRect.getHeight();
            List<MessagePlacement> rects = new ArrayList<>();
            // horizontalFraction and verticalFraction give the relative position of the highlighted
            // centre along the window, from 0 to 1, and place the arrow at the same fraction along
            // the message. Example: W = 1000, x = 400, w = 200 gives a centre of 500 and
            // horizontalFraction = 0.5. The message x is then 500 - 175 = 325, and the arrow at
            // offset 0.5 * 350 = 175 lands on 500.
            double horizontalFraction = ( x + w / 2. ) / W;
            // Same relation vertically, used by the left and right bands.
            double verticalFraction = ( y + h / 2. ) / H;
            // Example with W = 1000, H = 800 and highlight (400, 100, 200, 50): above is 1000 x
            // 100, right and left are 400 x 800 each, below is 1000 x 650, so the message goes
            // below at (325, 170).
            rects.add( new MessagePlacement( new Rectangle( 0, 0, W, y )
                    , new Point( x + w / 2 - ( int ) ( horizontalFraction * MESSAGE_WIDTH ), y - BUTTON_DISTANCE - MESSAGE_HEIGHT )
                    , horizontalFraction, TOP ) );
            rects.add( new MessagePlacement( new Rectangle( x + w, 0, W - x - w, H )
                    , new Point( x + w + BUTTON_DISTANCE, y + h / 2 - ( int ) ( verticalFraction * MESSAGE_HEIGHT ) )
                    , verticalFraction, RIGHT ) );
            rects.add( new MessagePlacement( new Rectangle( 0, y + h, W, H - y - h )
                    , new Point( x + w / 2 - ( int ) ( horizontalFraction * MESSAGE_WIDTH ), y + h + BUTTON_DISTANCE )
                    , horizontalFraction, BOTTOM ) );
            rects.add( new MessagePlacement( new Rectangle( 0, 0, x, H )
                    , new Point( x - MESSAGE_WIDTH - BUTTON_DISTANCE, y + h / 2 - ( int ) ( verticalFraction * MESSAGE_HEIGHT ) )
                    , verticalFraction, LEFT ) );
            // Stream.max keeps the earlier element on equal areas, so ties go to the band added
            // first, in the order above, right, below, left.
            Optional<MessagePlacement> max = rects
                    .stream()
                    .filter( r -> {
                        for( Rectangle exclude : excludes ) {
                            if( exclude != null ) {
                                if( exclude.intersects( r.rectangle ) ) {
                                    return false;
                                }
                            }
                        }
                        return true;
                    } )
                    .max( new Comparator<RectangleWrapper>() {
                        @Override
                        public int compare( RectangleWrapper o1, RectangleWrapper o2 ) {
                            double s1 = area( o1.rectangle );
                            double s2 = area( o2.rectangle );
                            if( s1 == s2 ) {
                                return 0;
                            }
                            return s1 > s2 ? 1 : -1;
                        }

                        private double area( Rectangle rectangle ) {
                            return rectangle.getWidth() * rectangle.getHeight();
                        }
                    } );
            return max.orElse( null );
        }
        return null;
    }

    /**
     * Paints the dimmed overlay with the hole and stops mouse and focus events for the wrapped
     * content while a tour runs.
     */
    private static LayerUI<Container> getLayerUI() {
        LayerUI<Container> layerUI = new LayerUI<Container>() {

            @Override
            public void paint( Graphics g, JComponent c ) {
                // Normal painting first, so the overlay sits on top of the content.
                super.paint( g, c );
                if( !tutorialMode ) {
                    return;
                }
                Graphics2D g2 = ( Graphics2D ) g.create();
                int w = c.getWidth();
                int h = c.getHeight();
                // The whole layer minus the highlight is filled, which leaves the target undimmed.
                Area shape = new Area( new Rectangle( 0, 0, w, h ) );
                if( buttonRect != null ) {
                    shape.subtract( new Area( buttonRect ) );
                }
                // Half-transparent fill over everything outside the hole.
                g2.setComposite(
                        AlphaComposite.getInstance( AlphaComposite.SRC_OVER, 0.5f ) );
                g2.setPaint( GlobalStyles.Onboarding.PAINT_COLOR );
                g2.fill( shape );
                // Dark themes get a two-pixel outline round the hole, drawn as two nested
                // one-pixel rectangles.
                if ( buttonRect != null && !ThemeUtils.isLightTheme() ) {
                    g2.setColor( GlobalStyles.Onboarding.HIGHLIGHT_COLOR );
                    g2.drawRect(
                            buttonRect.x, buttonRect.y,
                            buttonRect.width, buttonRect.height
                    );
                    Rectangle innerRect = new Rectangle( buttonRect );
                    innerRect.grow( -1, -1 );
                    g2.drawRect(
                            innerRect.x, innerRect.y,
                            innerRect.width, innerRect.height
                    );
                }
                g2.dispose();
            }

            // Press, release, click, enter and exit events reach this method; motion and wheel
            // events are not handled here.
            @Override
            protected void processMouseEvent( MouseEvent e, JLayer<? extends Container> l ) {
                // Every such event is consumed and interrupted while a tour runs, including those
                // over the highlighted area.
                if( tutorialMode && !isClickTransparency() ) {
                    deny( e );
                    return;
                }
            }

            private void deny( MouseEvent e ) {
                e.consume();
                throw new InterruptEventRuntimeException();
            }

            // Focus gains and losses are interrupted during a tour unless click transparency is
            // on.
            @Override
            protected void processFocusEvent( FocusEvent e, JLayer<? extends Container> l ) {
                if( !tutorialMode ) {
                    return;
                }
                if( isClickTransparency() ) {
                    return;
                }
                // Other focus event ids pass unchanged.
                if( e.getID() == FocusEvent.FOCUS_GAINED || e.getID() == FocusEvent.FOCUS_LOST ) {
                    throw new InterruptEventRuntimeException();
                }
            }
        };
        return layerUI;
    }

    private static Point getPointOnWindow( Component component, Point p ) {
        JRootPane rootPane = getMainWindow().getRootPane();
        return SwingUtilities.convertPoint( component, p, rootPane );
    }

    private static void simulateClick( Component component ) {
        RobotWrapper.mouseClick( component );
    }

    /**
     * Cancels test runners from RELEASE_ON_EXIT that are still running, skipping mock runners,
     * clears cached text resources and drops the popup parts.
     */
    private static void releaseResources() {
        for( Object o : RELEASE_ON_EXIT ) {
            // Mock runners are excluded even though they can also be test runners.
            if( !( o instanceof MockRunner ) && o instanceof TestRunner ) {
                if( ( (TestRunner) o ).isRunning() ) {
                    ( (TestRunner) o ).cancel( "" );
                }
            }
        }
        // Cached text is cleared so the next tour reads its page and style resources again.
        TextResourcesController.clear();
        // With these null, the next runTutorial builds a new popup and browser.
        frame = null;
        browserComponent = null;
        panel = null;
    }

    /**
     * Created on the first request and reused until releaseResources drops it.
     */
    private static WebViewBasedBrowserComponent getBrowserComponent() {
        if ( browserComponent == null ) {
            browserComponent = WebViewBasedBrowserComponentFactory.createBrowserComponent( false );
        }
        return browserComponent;
    }

    private static boolean isClickTransparency() {
        return clickTransparency;
    }

    private static void setClickTransparency( boolean value ) {
        clickTransparency = value;
    }

    /**
     * Every window-dependent method goes through here, so calling them before init throws.
     */
    private static JFrame getMainWindow() {
        if( window == null ) {
            throw new RuntimeException( "OnBoarding must be initialized" );
        }
        return window;
    }

    /**
     * Builds the popup only when none exists: an undecorated, focusable, always-on-top dialog
     * holding the browser inside a panel that paints the arrow.
     */
    private static void buildPopupWindow() {
        if( frame == null ) {
            frame = new JDialog();
            // No title bar or frame, so the window shape set later is the whole visible popup.
            frame.setUndecorated( true );
            frame.setFocusable( true );
            frame.setFocusableWindowState( true );
            frame.getRootPane().setWindowDecorationStyle( JRootPane.NONE );
            // Focus is requested later on the event dispatch thread, after the dialog has been set
            // up.
            SwingUtilities.invokeLater( () -> frame.requestFocusInWindow() );
            JPanel awtBrowserComponent = (JPanel) getBrowserComponent().getComponent();
            panel = new JPanel( new BorderLayout() ) {
                @Override
                public void paintBorder( Graphics g ) {
                    // Fills the arrow triangle for the same placement the window shape uses, moved
                    // one pixel toward the body by getTriangle.
                    super.paintBorder( g );
                    ExPolygon messagePolygon = getMessagePolygon( popupExcludes );
                    g.setColor( GlobalStyles.Onboarding.POPUP_BORDER_COLOR );
                    MessagePlacement placement = determineMessagePlacement( popupExcludes );
                    if( placement != null ) {
                        // The outline is only used when a placement exists, and then it is
                        // non-null for the same exclusions.
                        g.fillPolygon( messagePolygon.getTriangle( placement.side ) );
                    }
                }
            };
            panel.add( awtBrowserComponent );
            frame.add( panel );
            SwingUtilities.invokeLater( () -> frame.requestFocusInWindow() );
            // The shadow client property is turned off for this window.
            frame.getRootPane().putClientProperty( "Window.shadow", Boolean.FALSE );
            // Starts always on top; the main window listener switches this as the main window is
            // activated or deactivated.
            frame.setAlwaysOnTop( true );
            // On macOS and Linux the popup is raised again on the event dispatch thread whenever
            // it loses focus.
            if( isMac() || isLinux() ) {
                frame.addWindowFocusListener( new WindowAdapter() {
                    @Override
                    public void windowLostFocus( WindowEvent e ) {
                        SwingUtilities.invokeLater( () -> {
                            if( frame != null ) {
                                if( isLinux() ) {
                                    // On Linux the always-on-top flag is switched off and on
                                    // around toFront and then restored to its earlier value; a
                                    // failure while restoring is ignored.
                                    boolean isAlwaysOnTop = frame.isAlwaysOnTop();
                                    if( isAlwaysOnTop ) {
                                        frame.setAlwaysOnTop( false );
                                    }
                                    try {
                                        frame.setAlwaysOnTop( true );
                                        frame.toFront();
                                        frame.repaint();
                                    }
                                    finally {
                                        try {
                                            frame.setAlwaysOnTop( isAlwaysOnTop );
                                        }
                                        catch( Exception e1 ) {
                                            // ignore
                                        }
                                    }
                                }
                                else {
                                    frame.toFront();
                                }
                            }
                        } );
                    }
                } );
            }
            // Escape in the popup ends the tour.
            UISupport.addOnEscapeAction( frame.getRootPane(), new AbstractAction() {
                @Override
                public void actionPerformed( ActionEvent e ) {
                    // Queued on the executor so exit runs after any step already queued instead of
                    // on the event dispatch thread.
                    EXECUTOR_SERVICE.execute( OnBoarding::exit );
                }
            } );
        }
    }

    /**
     * Null until buildPopupWindow runs and again after releaseResources.
     */
    private static JDialog getPopupWindow() {
        return frame;
    }

    /**
     * Fixed at class load from the system property.
     */
    public static boolean isOnboardingEnabled() {
        return ONBOARDING_ENABLED;
    }

    /**
     * A candidate band beside the highlight together with the side the message sits on and where
     * along the message the arrow points.
     */
    private static class MessagePlacement extends RectangleWrapper {
        public final double arrowFraction;
        public final Side side;

        public MessagePlacement( Rectangle rectangle, Point window, double arrowFraction, Side side ) {
            super( rectangle, window );
            this.arrowFraction = arrowFraction;
            this.side = side;
        }

        /**
         * Returns the seven-point outline of the message in popup coordinates: the body shortened
         * by TRIANGLE_HEIGHT on the arrow side, then the arrow's three points last, which
         * getTriangle relies on.
         */
        public ExPolygon getMessagePolygon() {
            if( side == null ) {
                return null;
            }
            switch( side ) {
            case TOP:
                // The arrow base is centred on offset and spans offset ± TRIANGLE_BASE_HALF. With
                // arrowFraction near 0 or 1, part of the base can fall outside the body's width.
                int offset = ( int ) ( arrowFraction * MESSAGE_WIDTH );
                // TOP means the message is above the highlight, so the arrow points down; e.g.
                // fraction 0.5 gives the body from y 0 to 290, the arrow base from x 165 to 185
                // and the tip at (175, 300).
                return new ExPolygon(
                        new int[]{
                                0,
                                0,
                                MESSAGE_WIDTH,
                                MESSAGE_WIDTH,
                                offset + TRIANGLE_BASE_HALF,
                                offset,
                                offset - TRIANGLE_BASE_HALF
                        },
                        new int[]{
                                MESSAGE_HEIGHT - TRIANGLE_HEIGHT,
                                0,
                                0,
                                MESSAGE_HEIGHT - TRIANGLE_HEIGHT,
                                MESSAGE_HEIGHT - TRIANGLE_HEIGHT,
                                MESSAGE_HEIGHT,
                                MESSAGE_HEIGHT - TRIANGLE_HEIGHT
                        }, 7 );
            // BOTTOM puts the message below, so the arrow tip is at y 0 and the body starts at y
            // 10.
            case BOTTOM:
                offset = ( int ) ( arrowFraction * MESSAGE_WIDTH );
                return new ExPolygon(
                        new int[]{
                                MESSAGE_WIDTH,
                                MESSAGE_WIDTH,
                                0,
                                0,
                                offset - TRIANGLE_BASE_HALF,
                                offset,
                                offset + TRIANGLE_BASE_HALF
                        },
                        new int[]{
                                TRIANGLE_HEIGHT,
                                MESSAGE_HEIGHT,
                                MESSAGE_HEIGHT,
                                TRIANGLE_HEIGHT,
                                TRIANGLE_HEIGHT,
                                0,
                                TRIANGLE_HEIGHT
                        }, 7 );
            // LEFT puts the message left of the highlight, so the arrow points right with its tip
            // at x 350 and its offset measured along the height.
            case LEFT:
                offset = ( int ) ( arrowFraction * MESSAGE_HEIGHT );
                return new ExPolygon(
                        new int[]{
                                MESSAGE_WIDTH - TRIANGLE_HEIGHT,
                                0,
                                0,
                                MESSAGE_WIDTH - TRIANGLE_HEIGHT,
                                MESSAGE_WIDTH - TRIANGLE_HEIGHT,
                                MESSAGE_WIDTH,
                                MESSAGE_WIDTH - TRIANGLE_HEIGHT
                        },
                        new int[]{
                                MESSAGE_HEIGHT,
                                MESSAGE_HEIGHT,
                                0,
                                0,
                                offset - TRIANGLE_BASE_HALF,
                                offset,
                                offset + TRIANGLE_BASE_HALF
                        }, 7 );
            // RIGHT puts the message right of the highlight, so the arrow tip is at x 0 and the
            // body starts at x 10.
            case RIGHT:
                offset = ( int ) ( arrowFraction * MESSAGE_HEIGHT );
                return new ExPolygon(
                        new int[]{
                                TRIANGLE_HEIGHT,
                                MESSAGE_WIDTH,
                                MESSAGE_WIDTH,
                                TRIANGLE_HEIGHT,
                                TRIANGLE_HEIGHT,
                                0,
                                TRIANGLE_HEIGHT
                        },
                        new int[]{
                                0,
                                0,
                                MESSAGE_HEIGHT,
                                MESSAGE_HEIGHT,
                                offset + TRIANGLE_BASE_HALF,
                                offset,
                                offset - TRIANGLE_BASE_HALF
                        }, 7 );
            default:
                return null;
            }
        }

        /**
         * The thick side, TRIANGLE_HEIGHT + 1, faces the arrow, so the browser content stays clear
         * of it; e.g. TOP gives a bottom inset of 11 and one pixel elsewhere.
         */
        public Border getMessageBorder() {
            return BorderFactory
                    .createMatteBorder( side == BOTTOM ? TRIANGLE_HEIGHT + 1 : SHADOW_WIDTH,
                            side == RIGHT ? TRIANGLE_HEIGHT + 1 : SHADOW_WIDTH,
                            side == TOP ? TRIANGLE_HEIGHT + 1 : SHADOW_WIDTH,
                            side == LEFT ? TRIANGLE_HEIGHT + 1 : SHADOW_WIDTH,
                            GlobalStyles.Onboarding.MESSAGE_BORDER_COLOR );
        }

        /**
         * The arrow of this placement's own outline, shifted as getTriangle does.
         */
        public Polygon getTriangle() {
            ExPolygon messagePolygon = getMessagePolygon();
            return messagePolygon.getTriangle( side );
        }
    }

    /**
     * A free band around the highlight and the message's top-left corner for that band.
     */
    private static class RectangleWrapper {
        /**
         * Band in root pane coordinates, used for area comparison and for checks against
         * exclusions.
         */
        public final Rectangle rectangle;
        /**
         * Message corner in root pane coordinates; getMessageBounds converts a copy to the screen.
         */
        public final Point window;

        public RectangleWrapper( Rectangle rectangle, Point window ) {
            this.rectangle = rectangle;
            this.window = window;
        }
    }

    /**
     * Polygon that can return its last three points, the arrow in outlines built by
     * getMessagePolygon.
     */
    private static class ExPolygon extends Polygon {
        public ExPolygon( int[] xpoints, int[] ypoints, int npoints ) {
            super( xpoints, ypoints, npoints );
        }

        /**
         * Reads the last three points in reverse order and moves each one pixel toward the message
         * body, e.g. a TOP arrow moves up, so the painted triangle overlaps the body's edge
         * without a gap.
         */
        public Polygon getTriangle( Side side ) {
            int[] xx = new int[3];
            int[] yy = new int[3];
            for( int i = 0; i < 3; i++ ) {
                xx[i] = xpoints[npoints - i - 1];
                yy[i] = ypoints[npoints - i - 1];
                switch( side ) {
                case TOP:
                    yy[i]--;
                    break;
                case BOTTOM:
                    yy[i]++;
                    break;
                case LEFT:
                    xx[i]--;
                    break;
                case RIGHT:
                    xx[i]++;
                    break;
                default:
                    break;
                }
            }
            return new Polygon( xx, yy, 3 );
        }
    }

    /**
     * Keeps OPENED_DIALOGS in step with one dialog and queues a layout update on the executor
     * whenever it opens, hides or closes.
     */
    static class DialogKeeper implements ComponentListener, WindowListener {

        private final JDialog dialog;

        DialogKeeper( JDialog dialog ) {
            this.dialog = dialog;
        }

        @Override
        public void componentResized( ComponentEvent e ) {

        }

        @Override
        public void componentMoved( ComponentEvent e ) {

        }

        @Override
        public void componentShown( ComponentEvent e ) {
        }

        @Override
        public void componentHidden( ComponentEvent e ) {
            // Hiding counts as closing, so the dialog's area is given back right away.
            OPENED_DIALOGS.remove( dialog );
            EXECUTOR_SERVICE.execute( () -> updateRect() );
        }

        @Override
        public void windowOpened( WindowEvent e ) {
            // The window from the event is added, provided it is a JDialog.
            Component component = e.getComponent();
            if( component instanceof JDialog ) {
                OPENED_DIALOGS.add( ( (JDialog) component ) );
                EXECUTOR_SERVICE.execute( () -> updateRect() );
            }
        }

        @Override
        public void windowClosing( WindowEvent e ) {

        }

        @Override
        public void windowClosed( WindowEvent e ) {
            // Removing a dialog that is already gone leaves the set unchanged, so hide followed by
            // close is harmless.
            OPENED_DIALOGS.remove( dialog );
            EXECUTOR_SERVICE.execute( () -> updateRect() );
        }

        @Override
        public void windowIconified( WindowEvent e ) {

        }

        @Override
        public void windowDeiconified( WindowEvent e ) {

        }

        @Override
        public void windowActivated( WindowEvent e ) {

        }

        @Override
        public void windowDeactivated( WindowEvent e ) {

        }
    }

    /**
     * Parsed form of a context menu step's params: the owner's class, the point to open at, item
     * indexes to walk and a flag.
     */
    static class ContextMenuParameters {
        public final Point point;
        public final Class clazz;
        public final int[] itemIndexes;
        public final boolean onlyHighlight;

        private ContextMenuParameters( Point point, Class clazz,
                int[] itemIndexes, boolean onlyHighlight ) {
            this.point = point;
            this.clazz = clazz;
            this.itemIndexes = itemIndexes;
            this.onlyHighlight = onlyHighlight;
        }

        /**
         * Expects "class_x:y_i1,i2,..._flag", e.g. "a.b.C_1:1_1,2" gives class a.b.C, point (1, 1)
         * and items [1, 2]. A missing part throws ArrayIndexOutOfBoundsException and a non-number
         * throws NumberFormatException.
         */
        public static ContextMenuParameters parse( String params ) {
            String[] parameters = params.split( "_" );
            Class clazz = null;
            try {
                // An unknown class is logged and leaves clazz null, which showContextMenu treats
                // as nothing to open.
                clazz = Class.forName( parameters[0] );
            }
            catch( ClassNotFoundException e ) {
                Logging.logError( e );
            }
            // The point is given relative to the owner component.
            String[] xy = parameters[1].split( ":" );
            Point point = new Point( Integer.parseInt( xy[0] ), Integer.parseInt( xy[1] ) );
            // Indexes are walked in order by showContextMenu, one per menu level.
            String[] indexes = parameters[2].split( "," );
            int[] items = new int[indexes.length];
            for( int i = 0; i < indexes.length; i++ ) {
                items[i] = Integer.parseInt( indexes[i] );
            }
            boolean onlyHighlight = false;
            // onlyHighlight is true only when the fourth underscore-separated part equals
            // ENSURE_SHOWN_ONLY exactly.
            if( parameters.length >= 4 ) {
                if( !parameters[3].isEmpty() ) {
                    onlyHighlight = ENSURE_SHOWN_ONLY.equals( parameters[3] );
                }
            }
            return new ContextMenuParameters( point, clazz, items, onlyHighlight );
        }
    }

    /**
     * Bridge the page calls as CALLBACK; each method only queues work on the executor, so the tour
     * advances in order with steps already queued.
     */
    public static class Callback {
        private final Runnable runnable;
        /**
         * Set by any button so a later htmlClick from the same page does not reopen menus.
         */
        private boolean buttonClicked = false;

        Callback( Runnable runnable ) {
            this.runnable = runnable;
        }

        /**
         * Marks the click before queueing, then runs this step's proceed action on the executor.
         */
        public void next() {
            buttonClicked = true;
            EXECUTOR_SERVICE.execute( runnable );
        }

        public void close() {
            buttonClicked = true;
            EXECUTOR_SERVICE.execute( OnBoarding::exit );
        }

        public void notNow() {
            buttonClicked = true;
            EXECUTOR_SERVICE.execute( OnBoarding::exitWithMessage );
        }

        /**
         * A click in the page that followed no button reopens the current step's menu; after a
         * button it does nothing.
         */
        public void htmlClick() {
            if ( !buttonClicked ) {
                EXECUTOR_SERVICE.execute( OnBoarding::restoreCurrentContextMenu );
            }
        }
    }

}
