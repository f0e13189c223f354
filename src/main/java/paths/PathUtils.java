package paths;

/**
 * Path helpers for '/' separated file paths.
 */
public final class PathUtils {
    private PathUtils() {
    }

    /**
     * Returns 1 for an absolute path, 0 for a relative one and -1 when there is no path (null or
     * empty).
     */
    public static int prefixLength(String path) {
        if (path == null || path.isEmpty()) {
            return -1;
        }
        return isSeparator(path.charAt(0)) ? 1 : 0;
    }

    // Collapses doubled separators and drops a trailing one, so "/a//b/" becomes "/a/b".
    public static String normalize(String path) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < path.length(); i++) {
            char c = path.charAt(i);
            if (!isSeparator(c) || sb.length() == 0 || !isSeparator(sb.charAt(sb.length() - 1))) {
                sb.append(c);
            }
        }
        if (sb.length() > 1 && isSeparator(sb.charAt(sb.length() - 1))) {
            sb.setLength(sb.length() - 1);
        }
        return sb.toString();
    }

    public static boolean isSeparator(char c) {
        return c == '/';
    }
}
