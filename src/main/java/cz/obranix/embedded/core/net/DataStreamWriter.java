/*
 * Describes a payload that can report its data length and write itself to an OutputStream.
 */
package cz.obranix.embedded.core.net;

import java.io.IOException;
import java.io.OutputStream;

import org.json.JSONException;

public interface DataStreamWriter {
   int getDataLength() throws DataStreamException;

   int writeData(OutputStream out) throws IOException, JSONException;
}
