package app.util;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.Log;

import app.script.ScriptHelper;

import org.apache.http.HttpHost;
import org.apache.http.HttpVersion;
import org.apache.http.ProtocolVersion;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Collection;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.kd.types.CGAffineTransform;
import org.kd.types.Point;

/**
 * Static helpers for HTTP parameters, argument checks, string formatting,
 * equality and drawing.
 */
public final class CommonUtils {

    /**
     * Posts the given name/value pairs as a form to {@code urlStr} and returns
     * the response body, or an empty string on failure.
     */
    public static String postForm(String urlStr, String... nameValues) {
        BasicHttpParams params = new BasicHttpParams();
        notNull(params, "HTTP parameters");
        // Both timeouts use the same value, 10000. The standard keys for these parameters take
        // milliseconds, so this is ten seconds.
        params.setIntParameter("http.connection.timeout", 10000);
        notNull(params, "HTTP parameters");
        params.setIntParameter("http.socket.timeout", 10000);
        AbstractHttpClient client = new DefaultHttpClient(params);

        BasicResponseHandler handler = new BasicResponseHandler();

        // Every whitespace character is removed, including ones inside the URL, not just leading
        // and trailing ones.
        HttpEntityEnclosingRequestBase postMethod = new HttpPost(urlStr.replaceAll("\\p{Space}", ""));
        // Consecutive arguments form one (name, value) pair.
        ArrayList nameValues_ = new ArrayList(nameValues.length / 2);
        // Arguments must come in pairs. An odd count throws ArrayIndexOutOfBoundsException when
        // reading nameValues[i + 1] for the last name.
        for (int i = 0; i < nameValues.length; i += 2) {
            nameValues_.add(new BasicNameValuePair(nameValues[i], nameValues[i + 1]));
        }

        try {
            postMethod.setEntity(new UrlEncodedFormEntity(nameValues_, (String) null));
            Log.i("ChaosMain", "postMethod data: " + postMethod);
            // The handler turns the response into the returned body. Only the three exception
            // types below are caught, and any other exception propagates to the caller.
            return (String) client.execute(postMethod, handler);
        } catch (UnsupportedEncodingException e) {
            Log.i("urlAddress", urlStr);
            e.printStackTrace();
        } catch (ClientProtocolException e) {
            Log.i("urlAddress", urlStr);
            e.printStackTrace();
        } catch (IOException e) {
            Log.i("urlAddress", urlStr);
            e.printStackTrace();
        } finally {
            client.getConnectionManager().shutdown();
        }
        // An empty string is returned for a failure and also for an empty response body, so
        // callers cannot tell the two apart.
        return "";
    }

    /**
     * Builds a request config from the given HTTP parameters, using the
     * default config's values where a parameter is not set.
     */
    public static RequestConfig buildRequestConfig(HttpParams params) {
        RequestConfig defaults = RequestConfig.DEFAULT;
        RequestConfig.Builder builder = RequestConfig.copy(defaults);

        int socketTimeout = defaults.getSocketTimeout();
        HttpParams paramReader = params;
        builder.setSocketTimeout(paramReader.getIntParameter("http.socket.timeout", socketTimeout));
        builder.setStaleConnectionCheckEnabled(paramReader.getBooleanParameter("http.connection.stalecheck", defaults.isStaleConnectionCheckEnabled()));
        builder.setConnectTimeout(paramReader.getIntParameter("http.connection.timeout", defaults.getConnectTimeout()));
        builder.setExpectContinueEnabled(paramReader.getBooleanParameter("http.protocol.expect-continue", defaults.isExpectContinueEnabled()));
        builder.setAuthenticationEnabled(paramReader.getBooleanParameter("http.protocol.handle-authentication", defaults.isAuthenticationEnabled()));
        builder.setCircularRedirectsAllowed(paramReader.getBooleanParameter("http.protocol.allow-circular-redirects", defaults.isCircularRedirectsAllowed()));
        // The connection-manager timeout is read as a long and narrowed to int here.
        builder.setConnectionRequestTimeout((int) paramReader.getLongParameter("http.conn-manager.timeout", defaults.getConnectionRequestTimeout()));
        builder.setMaxRedirects(paramReader.getIntParameter("http.protocol.max-redirects", defaults.getMaxRedirects()));
        builder.setRedirectsEnabled(paramReader.getBooleanParameter("http.protocol.handle-redirects", defaults.isRedirectsEnabled()));
        // The parameter means "reject", but the builder takes "allow", so both the stored value
        // and the default are inverted. When the key is unset, this passes defaults.isRelativeRedirectsAllowed() unchanged.
        builder.setRelativeRedirectsAllowed(!paramReader.getBooleanParameter("http.protocol.reject-relative-redirect", !defaults.isRelativeRedirectsAllowed()));

        HttpParams objectParams = params;
        HttpHost proxy = (HttpHost) objectParams.getParameter("http.route.default-proxy");

        // Object-valued settings are copied only when present, so an unset key keeps the default
        // config's value.
        if (proxy != null) {
            builder.setProxy(proxy);
        }

        InetAddress local = (InetAddress) objectParams.getParameter("http.route.local-address");

        if (local != null) {
            builder.setLocalAddress(local);
        }

        Collection auth = (Collection) objectParams.getParameter("http.auth.target-scheme-pref");

        if (auth != null) {
            builder.setTargetPreferredAuthSchemes(auth);
        }

        Collection auth2nd = (Collection) objectParams.getParameter("http.auth.proxy-scheme-pref");

        if (auth2nd != null) {
            builder.setProxyPreferredAuthSchemes(auth2nd);
        }

        String cookiePolicy = (String) objectParams.getParameter("http.protocol.cookie-policy");

        if (cookiePolicy != null) {
            builder.setCookieSpec(cookiePolicy);
        }

        return builder.build();
    }

    /**
     * Replaces each {@code %s} in the template with the next argument; leftover
     * arguments are appended in square brackets. Null arguments become "null",
     * and arguments whose toString() throws are replaced by a description.
     */
    public static String lenientFormat(String template, Object... args) {
        // Each argument is replaced in the caller's array by its string form, so the array passed
        // in is modified.
        int i = 0;
        while (i < args.length) {
            Object value = args[i];
            String str;
            if (value == null) {
                str = "null";
            } else {
                try {
                    str = value.toString();
                } catch (Exception e) {
                    String description = value.getClass().getName() + "@" + Integer.toHexString(System.identityHashCode(value));
                    // Only this one failing argument is replaced with a description, and
                    // formatting of the rest continues.
                    Logger.getLogger("com.google.common.base.Strings").logp(
                            Level.WARNING,
                            "com.google.common.base.Strings",
                            "lenientToString",
                            "Exception during lenientFormat for ".concat(description),
                            e);
                    str = "<" + description + " threw " + e.getClass().getName() + ">";
                }
            }
            args[i] = str;
            i++;
        }
        // The capacity is an estimate of about 16 characters per argument. The builder grows if
        // the result is longer.
        StringBuilder builder = new StringBuilder(args.length * 16 + template.length());
        int templateStart = 0;
        int argIndex = 0;
        while (argIndex < args.length) {
            // The search starts after the last substitution, so "%s" inside an inserted argument
            // is never replaced. Placeholders without a matching argument stay literal. For
            // example, ("%s + %s", 1, 2, 3) gives "1 + 2 [3]".
            int placeholderStart = template.indexOf("%s", templateStart);
            if (placeholderStart == -1) {
                break;
            }
            builder.append(template, templateStart, placeholderStart);
            builder.append(args[argIndex]);
            templateStart = placeholderStart + 2;
            argIndex++;
        }
        builder.append(template, templateStart, template.length());
        if (argIndex < args.length) {
            builder.append(" [");
            builder.append(args[argIndex]);
            int extra = argIndex + 1;
            while (extra < args.length) {
                builder.append(", ");
                builder.append(args[extra]);
                extra++;
            }
            builder.append(']');
        }
        return builder.toString();
    }

    /**
     * True when both arguments are the same reference or {@code a.equals(b)};
     * false when only {@code a} is null.
     */
    public static boolean equalObjects(Object a, Object b) {
        // When a is non-null and b is null, the result depends on a.equals(null).
        if (a == b) {
            return true;
        }
        if (a == null) {
            return false;
        }
        return a.equals(b);
    }

    /**
     * Applies the affine transform to (x, y) and stores the result in the point:
     *   <pre>
     *     x' = a*x + c*y + e
     *     y' = b*x + d*y + f
     *   </pre>
     */
    public static void transformPoint(float x, float y, CGAffineTransform transform, Point point) {
        // The transform is applied in double precision and only the stored results are narrowed to
        // float.
        double resultX = transform.a * (double) x + transform.c * (double) y + transform.e;
        point.x = (float) resultX;
        double resultY = transform.b * (double) x + transform.d * (double) y + transform.f;
        point.y = (float) resultY;
    }

    /**
     * Throws {@link IllegalArgumentException} with the message when the condition is false.
     */
    public static void checkArgument(boolean condition, String message) {
        if (!condition) {
            throw new IllegalArgumentException(message);
        }
    }

    /**
     * Throws {@link IllegalStateException} with the message when the condition is false.
     */
    public static void checkState(boolean condition, String message) {
        if (!condition) {
            throw new IllegalStateException(message);
        }
    }

    /**
     * Clones the object by reflectively calling its public {@code clone()} method.
     * Returns null for null.
     */
    public static Object cloneObject(Object value) throws CloneNotSupportedException {
        if (value == null) {
            return null;
        }
        if (!(value instanceof Cloneable)) {
            throw new CloneNotSupportedException();
        }
        Method method;
        try {
            // getMethod only finds public methods. A Cloneable class that does not override
            // clone() publicly ends in NoSuchMethodError.
            method = value.getClass().getMethod("clone", null);
        } catch (NoSuchMethodException e) {
            throw new NoSuchMethodError(e.getMessage());
        }
        try {
            return method.invoke(value, (Object[]) null);
        } catch (InvocationTargetException e) {
            // Rethrow the clone's own CloneNotSupportedException unwrapped.
            Throwable cause = e.getCause();
            if (cause instanceof CloneNotSupportedException) {
                throw (CloneNotSupportedException) cause;
            }
            // Any failure inside clone() other than CloneNotSupportedException is wrapped in an
            // Error.
            throw new Error("Unexpected exception", cause);
        } catch (IllegalAccessException e) {
            throw new IllegalAccessError(e.getMessage());
        }
    }

    /**
     * Fills a rounded rectangle with the shader; does nothing when the paint
     * or the shader is null.
     */
    public static void drawRoundRectShader(Canvas canvas, RectF rect, int radius, Paint paint, Shader shader) {
        if (paint == null || shader == null) {
            return;
        }
        // save() and restore() keep the draw filter from outliving this call.
        canvas.save();
        // Bits 0x2 + 0x4: filter bitmap + dither.
        canvas.setDrawFilter(new PaintFlagsDrawFilter(6, 0));
        paint.setShader(shader);
        float rx = radius;
        float ry = radius;
        // One radius is used for both axes, so the corners are circular.
        canvas.drawRoundRect(rect, rx, ry, paint);
        // The shader is cleared again so a shared paint does not keep it for later draws.
        paint.setShader(null);
        canvas.restore();
    }

    /**
     * Null-safe equality: two nulls are equal.
     */
    public static boolean equalsNullable(Object a, Object b) {
        if (a == null) {
            return b == null;
        }
        return a.equals(b);
    }

    /**
     * Element-wise null-safe array equality; two null arrays are equal.
     */
    public static boolean arraysEqual(Object[] a, Object[] b) {
        if (a == null) {
            return b == null;
        }
        if (b == null || a.length != b.length) {
            return false;
        }
        // Elements are compared with equals, so nested arrays match only when they are the same
        // reference.
        for (int i = 0; i < a.length; i++) {
            if (!equalsNullable(a[i], b[i])) {
                return false;
            }
        }
        return true;
    }

    /**
     * Reads the connection-manager timeout param and falls back to the
     * connect-timeout when unset.
     */
    public static long getConnectionManagerTimeout(HttpParams params) {
        notNull(params, "HTTP parameters");
        // The stored value must be a Long. Any other type throws ClassCastException.
        Long cmTimeout = (Long) params.getParameter("http.conn-manager.timeout");
        if (cmTimeout != null) {
            return cmTimeout.longValue();
        }
        // An unset value falls back to the connect timeout, which is itself 0 when unset.
        return (long) getConnectTimeout(params);
    }

    /**
     * Returns the connect-timeout parameter, defaulting to zero.
     */
    public static int getConnectTimeout(HttpParams params) {
        notNull(params, "HTTP parameters");
        return params.getIntParameter("http.connection.timeout", 0);
    }

    /**
     * Reads the element charset param, falling back to the default charset's name.
     */
    public static String getElementCharset(HttpParams params) {
        notNull(params, "HTTP parameters");
        String charset = (String) params.getParameter("http.protocol.element-charset");
        return charset == null ? HTTP.DEF_PROTOCOL_CHARSET.name() : charset;
    }

    /**
     * Returns the socket-timeout parameter, defaulting to zero.
     */
    public static int getSocketTimeout(HttpParams params) {
        notNull(params, "HTTP parameters");
        return params.getIntParameter("http.socket.timeout", 0);
    }

    /**
     * Reads the protocol-version param, falling back to {@code HttpVersion.HTTP_1_1} when unset.
     */
    public static ProtocolVersion getProtocolVersion(HttpParams params) {
        notNull(params, "HTTP parameters");
        Object param = params.getParameter("http.protocol.version");
        if (param == null) {
            return HttpVersion.HTTP_1_1;
        }
        return (ProtocolVersion) param;
    }

    /**
     * Mixes the hash code of {@code obj} (0 for null) into the running hash.
     */
    public static int hashCombine(int hashCode, Object obj) {
        int h = obj != null ? obj.hashCode() : 0;
        // Worked example: 17 combined with "a" (hash 97) gives 17 * 37 + 97 = 726. Large values
        // wrap on overflow.
        return (hashCode * 37) + h;
    }

    /**
     * True for null or whitespace-only sequences.
     */
    public static boolean isBlank(CharSequence str) {
        if (str == null) {
            return true;
        }
        // An empty sequence counts as blank. Character.isWhitespace does not treat the no-break
        // space as whitespace.
        for (int i = 0; i < str.length(); i++) {
            if (!Character.isWhitespace(str.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    /**
     * True for null or zero-length sequences.
     */
    public static boolean isEmpty(CharSequence cs) {
        return cs == null || cs.length() == 0;
    }

    /**
     * Reads whether stale-connection checking is enabled, defaulting to true.
     */
    public static boolean isStaleCheckEnabled(HttpParams params) {
        notNull(params, "HTTP parameters");
        return params.getBooleanParameter("http.connection.stalecheck", true);
    }

    /**
     * Rejects null and whitespace-only sequences.
     */
    public static CharSequence notBlank(CharSequence chars, String message) {
        // Null is checked first so it gets its own message, even though isBlank also returns true
        // for null.
        if (chars == null) {
            throw new IllegalArgumentException(ScriptHelper.concat2(message, " may not be null"));
        }
        if (isBlank(chars)) {
            throw new IllegalArgumentException(ScriptHelper.concat2(message, " may not be blank"));
        }
        return chars;
    }

    /**
     * Rejects null and empty collections.
     */
    public static Collection notEmpty(Collection collection, String message) {
        if (collection == null) {
            throw new IllegalArgumentException(ScriptHelper.concat2(message, " may not be null"));
        }
        if (collection.isEmpty()) {
            throw new IllegalArgumentException(ScriptHelper.concat2(message, " may not be empty"));
        }
        return collection;
    }

    /**
     * Rejects negative values.
     */
    public static int notNegative(int value, String message) {
        // Zero is accepted.
        if (value < 0) {
            throw new IllegalArgumentException(ScriptHelper.concat2(message, " may not be negative"));
        }
        return value;
    }

    /**
     * Rejects negative values.
     */
    public static long notNegativeLong(long value, String message) {
        if (value < 0) {
            throw new IllegalArgumentException(ScriptHelper.concat2(message, " may not be negative"));
        }
        return value;
    }

    /**
     * Returns the argument when it is non-null, throws
     * {@link IllegalArgumentException} otherwise.
     */
    public static Object notNull(Object value, String message) {
        if (value == null) {
            throw new IllegalArgumentException(ScriptHelper.concat2(message, " may not be null"));
        }
        return value;
    }

    /**
     * Same null check as {@link #notNull(Object, String)} but raises
     * {@link IllegalStateException}.
     */
    public static void notNullState(Object value, String message) {
        if (value == null) {
            throw new IllegalStateException(ScriptHelper.concat2(message, " is null"));
        }
    }

    /**
     * Rejects zero and negative values.
     */
    public static int requirePositive(int value, String message) {
        // Only values of 1 or more pass.
        if (value <= 0) {
            throw new IllegalArgumentException(ScriptHelper.concat2(message, " may not be negative or zero"));
        }
        return value;
    }

    /**
     * Resets the point to (0, 0).
     */
    public static void clearTranslation(Point point) {
        point.x = 0.0f;
        point.y = 0.0f;
    }
}
