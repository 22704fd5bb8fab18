/*
 * Static helpers that turn script parameters into ints through the engine and join strings, either
 * directly or through a caller-supplied StringBuilder.
 */
package app.script;

import com.cynerex.steinsgate.gameclass.GameEngine;
import com.cynerex.steinsgate.gameclass.GlobalMacro;

import java.util.Vector;

/**
 * Static helpers for evaluating script parameters and building strings.
 */
public class ScriptHelper {

    /**
     * Evaluates the parameter at {@code index} and returns the result as an int.
     */
    public static int evaluateIntParam(GameEngine engine, Vector param, int index) {
        // Reads the raw parameter, converts it to a string, evaluates that text in the engine,
        // then converts the evaluated result to int.
        return GlobalMacro.ObjectToInt(engine.evaluate(GlobalMacro.toStringAny(engine.PARAM(param, index))));
    }

    /**
     * {@code ObjectToInt(VAR_INT_VALUE(group, key, subKey)) * multiplier}.
     */
    public static Integer varIntProduct(GameEngine engine, int group, int key, int subKey, int multiplier) {
        // Plain int multiplication wraps on overflow before the result is boxed.
        return GlobalMacro.ObjectToInt(engine.VAR_INT_VALUE(group, key, subKey)) * multiplier;
    }

    // ---- String concatenation helpers.

    public static String concatInt(String prefix, int value) {
        return prefix + value;
    }

    public static String concat2(String a, String b) {
        return a + b;
    }

    public static String concat3(String a, String b, String c) {
        return a + b + c;
    }

    public static String appendTwo(StringBuilder sb, String a, String b) {
        sb.append(a);
        sb.append(b);
        // The builder is changed in place, so the result also includes anything it held before.
        return sb.toString();
    }

    public static String appendFour(StringBuilder sb, String a, String b, String c, String d) {
        sb.append(a);
        sb.append(b);
        sb.append(c);
        sb.append(d);
        return sb.toString();
    }

    public static StringBuilder startBuilder(String seed) {
        return new StringBuilder().append(seed);
    }

    public static void appendLengthMod(String s, int mod, StringBuilder out) {
        // For example, "hello" with mod 3 appends "2"; a mod of zero throws ArithmeticException.
        out.append(s.length() % mod);
    }
}
