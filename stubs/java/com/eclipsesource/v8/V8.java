// Stand-in for J2V8's V8 runtime (its native libraries exist only for Android devices): runs the script in Rhino.
package com.eclipsesource.v8;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.ScriptableObject;

public class V8 {
    private final Context cx;
    private final ScriptableObject scope;

    private V8() {
        cx = Context.enter();
        cx.setOptimizationLevel(-1);
        scope = cx.initStandardObjects();
    }

    public static V8 createV8Runtime() {
        return new V8();
    }

    public Object executeScript(String script) {
        return cx.evaluateString(scope, script, "script", 1, null);
    }

    /**
     * Any result is stringified here; J2V8 throws for non-strings.
     */
    public String executeStringFunction(String name, V8Array parameters) {
        Function f = (Function) scope.get(name, scope);
        return Context.toString(f.call(cx, scope, scope, parameters.values.toArray()));
    }

    public void close() {
        Context.exit();
    }
}
