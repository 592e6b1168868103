/*
 * Returns whether the installation component with id "170" is selected, as looked up through the
 * installer context on each call.
 */
import com.install4j.api.actions.InstallAction;
import com.install4j.api.context.InstallerContext;
import com.install4j.runtime.installer.helper.Script;
import com.install4j.runtime.util.PrimitiveWrapper;

public class I4jScript_Internal_6 extends Script {

    private boolean eval(InstallerContext context, InstallAction action) throws Exception {
        return context.getInstallationComponentById("170").isSelected();
    }

    /**
     * Unpacks the context and action from the argument array and returns the selection check
     * wrapped as an Object.
     */
    protected Object evaluate(Object[] _args) throws Exception {
        return PrimitiveWrapper.wrap(eval((InstallerContext) _args[0], (InstallAction) _args[1]));
    }
}
