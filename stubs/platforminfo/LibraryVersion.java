package platforminfo;

/**
 * Stand-in for Firebase's LibraryVersion: a library's name and version.
 */
public interface LibraryVersion {
    String getLibraryName();

    String getVersion();
}
