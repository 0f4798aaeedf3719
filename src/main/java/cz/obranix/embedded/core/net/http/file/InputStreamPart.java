package cz.obranix.embedded.core.net.http.file;

import org.apache.commons.httpclient.methods.multipart.FilePart;
import org.apache.commons.httpclient.methods.multipart.PartSource;

/**
 * File part of a multipart request, named after its source's file name.
 */
public class InputStreamPart extends FilePart {

    public InputStreamPart(PartSource partSource) {
        super(partSource.getFileName(), partSource);
    }
}
