package platforminfo;

/**
 * Stand-in for a Firebase internal: a {@link LibraryVersion} holding the given name and version.
 */
public final class SimpleLibraryVersion implements LibraryVersion {
    private final String libraryName;
    private final String version;

    public SimpleLibraryVersion(String libraryName, String version) {
        if (libraryName == null) throw new NullPointerException("Null libraryName");
        if (version == null) throw new NullPointerException("Null version");
        this.libraryName = libraryName;
        this.version = version;
    }

    @Override
    public String getLibraryName() {
        return libraryName;
    }

    @Override
    public String getVersion() {
        return version;
    }
}
