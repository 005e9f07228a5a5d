package emoji;

import java.nio.ByteBuffer;

/**
 * Stand-in for emoji2's flatbuffer MetadataList (emoji2 is not a dependency here): the metadata
 * table found in a font, at {@link #position} of {@link #buffer}.
 */
public final class EmojiMetadata {
    public int position;
    public ByteBuffer buffer;

    public void initialize(int position, ByteBuffer buffer) {
        this.position = position;
        this.buffer = buffer;
    }
}
