package com.torvelio.tools.spacebrowser;

import com.torvelio.tools.cluster.FileFilterExt;

/**
 * A file chooser filter that shows folders and XML files.
 */
public class XMLFileFilter extends FileFilterExt {

    public XMLFileFilter(String description) {
        super("xml", description);
    }
}
