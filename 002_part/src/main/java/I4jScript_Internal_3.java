/*
 * Reports whether the installation component with id "169" is currently selected in the installer
 * context, giving one boolean per call.
 */
import com.install4j.api.actions.InstallAction;
import com.install4j.api.context.InstallerContext;
import com.install4j.runtime.installer.helper.Script;
import com.install4j.runtime.util.PrimitiveWrapper;

public class I4jScript_Internal_3 extends Script {

    private boolean eval(InstallerContext context, InstallAction action) throws Exception {
        return context.getInstallationComponentById("169").isSelected();
    }

    /**
     * Expects the context at index 0 and an action at index 1; the boolean result is wrapped as an
     * Object.
     */
    protected Object evaluate(Object[] _args) throws Exception {
        return PrimitiveWrapper.wrap(eval((InstallerContext) _args[0], (InstallAction) _args[1]));
    }
}
