/*
 * Shows the .proto sources of a gRPC service and builds an outline tree by scanning each line for
 * declarations rather than parsing the file. Each loaded file becomes a node under the root. Its
 * service, message and enum nodes sit below it, and rpc nodes are nested under the service that
 * precedes them.
 */
package com.eviware.soapui.impl.grpc.panels;

import com.eviware.soapui.impl.grpc.GrpcService;
import com.eviware.soapui.impl.support.panels.AbstractDefinitionContentPanel;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JLabel;
import javax.swing.tree.DefaultMutableTreeNode;

/**
 * The .proto files of a gRPC service, with an outline of each: its services with their rpcs, its
 * messages and enums.
 */
public class GrpcDefinitionContentPanel extends AbstractDefinitionContentPanel<GrpcService> {
    /**
     * Matches only a declaration at the start of a line, after optional whitespace; a keyword
     * later in a line is not found.
     */
    private static final Pattern DECLARATION = Pattern.compile("^\\s*(service|rpc|message|enum)\\s+(\\w+)");

    public GrpcDefinitionContentPanel(GrpcService service) {
        super(service, null);
    }

    @Override
    public String getViewName() {
        return "Definition";
    }

    @Override
    protected JLabel getHelpLinkLabel() {
        return new JLabel();
    }

    @Override
    protected void initInspectionTree(String url, String definitionContent) {
        // Uses the index of the last tab, so it points at this file's tab only when that tab was
        // the one just added.
        int tab = partTabs.getTabCount() - 1;
        DefaultMutableTreeNode file = new DefaultMutableTreeNode(new BaseInspectItem(url.substring(url.lastIndexOf('/') + 1), url, tab, 0));
        rootNode.add(file);
        DefaultMutableTreeNode service = null;
        // Each match stores its zero-based line index in its node.
        String[] lines = definitionContent.split("\n", -1);
        for (int line = 0; line < lines.length; line++) {
            Matcher matcher = DECLARATION.matcher(lines[line]);
            if (matcher.find()) {
                DefaultMutableTreeNode node = new DefaultMutableTreeNode(
                        new BaseInspectItem(matcher.group(1) + " " + matcher.group(2), "", tab, line));
                // An rpc goes under the open service node, or under the file node when no service
                // is open.
                boolean rpc = matcher.group(1).equals("rpc");
                (rpc && service != null ? service : file).add(node);
                if (!rpc) {
                    // A service opens a new parent for later rpcs, and a message or enum closes
                    // it. Example: service A, rpc X, message M, rpc Y puts X under A and Y under
                    // the file.
                    service = matcher.group(1).equals("service") ? node : null;
                }
            }
        }
    }
}
