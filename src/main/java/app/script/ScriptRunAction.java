/*
 * A Rhino ContextAction that runs a compiled script through OptRuntime.main with the stored
 * arguments. run ignores its Context and always returns null.
 */
package app.script;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.ContextAction;
import org.mozilla.javascript.Script;
import org.mozilla.javascript.optimizer.OptRuntime;

public final class ScriptRunAction implements ContextAction {

    private final String[] args;
    private final Script script;

    public ScriptRunAction(String[] args, Script script) {
        this.args = args;
        this.script = script;
    }

    @Override
    public final Object run(Context cx) {
        OptRuntime.main(script, args);
        return null;
    }
}
