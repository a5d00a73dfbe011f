package com.eviware.soapui.impl.wsdl;

import com.eviware.soapui.model.iface.Attachment.AttachmentType;
import com.eviware.soapui.model.iface.MessagePart;

import java.util.ArrayList;
import java.util.List;

/**
 * A part of a message that a MIME binding sends as an attachment, with the content types the
 * binding allows for it.
 */
public class HttpAttachmentPart implements MessagePart {
    private final String name;
    private final List<String> contentTypes = new ArrayList<>();

    public HttpAttachmentPart(String name) {
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public PartType getPartType() {
        return PartType.ATTACHMENT;
    }

    public AttachmentType getAttachmentType() {
        return AttachmentType.MIME;
    }

    public List<String> getContentTypes() {
        return contentTypes;
    }
}
