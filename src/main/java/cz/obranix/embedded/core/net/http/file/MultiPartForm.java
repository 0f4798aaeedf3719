package cz.obranix.embedded.core.net.http.file;

import java.util.List;

/**
 * Multipart request body: the metadata goes first as JSON, then one part per PartSource.
 */
public interface MultiPartForm {

    Object getMetadata();

    List getPartSources();
}
