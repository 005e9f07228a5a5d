package jsonencoding;

import java.io.IOException;
import java.io.Writer;

/**
 * Stand-in for the JSON encoder Firebase's JsonDataEncoderBuilder builds: writes an object as JSON.
 */
public interface JsonPayloadEncoder extends encoding.PayloadEncoder {
    void encode(Object value, Writer writer) throws IOException;
}
