/*
 * Gives true only while the installation component with id "169" is selected, and false otherwise,
 * using the context's component lookup.
 */
import com.install4j.api.actions.InstallAction;
import com.install4j.api.context.InstallerContext;
import com.install4j.runtime.installer.helper.Script;
import com.install4j.runtime.util.PrimitiveWrapper;

public class I4jScript_Internal_7 extends Script {

    private boolean eval(InstallerContext context, InstallAction action) throws Exception {
        return context.getInstallationComponentById("169").isSelected();
    }

    /**
     * The action argument is cast but unused by eval; only the context decides the wrapped boolean
     * returned here.
     */
    protected Object evaluate(Object[] _args) throws Exception {
        return PrimitiveWrapper.wrap(eval((InstallerContext) _args[0], (InstallAction) _args[1]));
    }
}
