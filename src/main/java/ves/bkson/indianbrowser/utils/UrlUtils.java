/*
 * Rewrites URIs into a readable form. Each decoded component is kept if decoding produced no
 * U+FFFD replacement character; otherwise its encoded form stays. Hosts are converted with
 * IDN.toUnicode. normalizeUri rebuilds opaque URIs by hand from scheme, scheme-specific part and
 * fragment, and rebuilds hierarchical ones through Uri.Builder, with buildAuthority supplying the
 * authority.
 */
package ves.bkson.indianbrowser.utils;

import android.net.Uri;
import android.text.TextUtils;

import java.net.IDN;

public class UrlUtils {

    public static String normalizeUrl(String url) {
        return url == null ? null : normalizeUri(Uri.parse(url));
    }

    public static String normalizeUri(Uri uri) {
        if (uri.isOpaque()) {
            final StringBuilder sb = new StringBuilder(uri.getScheme()).append(":");
            if (isWellFormed(uri.getSchemeSpecificPart())) {
                sb.append(uri.getSchemeSpecificPart());
            } else {
                sb.append(uri.getEncodedSchemeSpecificPart());
            }
            String fragment = uri.getFragment();
            if (!TextUtils.isEmpty(fragment)) {
                sb.append("#");
                if (isWellFormed(fragment)) {
                    sb.append(fragment);
                } else {
                    sb.append(uri.getEncodedFragment());
                }
            }
            return sb.toString();
        } else {
            final Uri.Builder builder = uri.buildUpon();
            // Decoded text is passed to the encoded setters, so the built string shows it
            // unescaped. A component that would not decode cleanly is left as parsed.
            if (isWellFormed(uri.getQuery())) {
                builder.encodedQuery(uri.getQuery());
            }
            if (isWellFormed(uri.getFragment())) {
                builder.encodedFragment(uri.getFragment());
            }
            if (isWellFormed(uri.getPath())) {
                builder.encodedPath(uri.getPath());
            }
            builder.encodedAuthority(buildAuthority(uri));
            return builder.build().toString();
        }
    }

    public static String decodeHost(String url) {
        String host = Uri.parse(url).getHost();
        // Null when the URL has no host, as with an opaque one.
        return host != null ? toUnicodeHost(host) : null;
    }

    private static String toUnicodeHost(String host) {
        return IDN.toUnicode(host);
    }

    private static String buildAuthority(Uri uri) {
        String host = uri.getHost();
        String authority;
        // Without a host, the encoded authority is kept unchanged. With one, user info and port
        // are added back only when present, as in "user@host:8080"; getPort returns -1 when no
        // port is given.
        if (TextUtils.isEmpty(host)) {
            authority = uri.getEncodedAuthority();
        } else {
            authority = toUnicodeHost(host);
            final String userInfo = uri.getUserInfo();
            final boolean noUserInfo = TextUtils.isEmpty(userInfo);
            int port = uri.getPort();
            if (!noUserInfo || port != -1) {
                final StringBuilder sb = new StringBuilder();
                if (!noUserInfo) {
                    if (isWellFormed(userInfo)) {
                        sb.append(userInfo).append("@");
                    } else {
                        sb.append(uri.getEncodedUserInfo()).append("@");
                    }
                }
                sb.append(authority);
                if (port > -1) {
                    sb.append(":").append(port);
                }
                authority = sb.toString();
            }
        }
        return authority;
    }

    // True when the decoded text has no replacement characters left by failed decoding.
    private static boolean isWellFormed(String s) {
        return s != null && s.indexOf('\uFFFD') <= -1;
    }
}
