package cz.obranix.embedded.core.spooler;

import java.io.IOException;

/**
 * Reads a spooled job file and fills the job's attributes (name, owner, copies, ...) from it.
 */
public interface Parser {

    void parse(String file, LocalJob job) throws IOException;
}
