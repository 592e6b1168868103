/*
 * Checks that at least one of the two installation components with ids "169" and "170" is
 * selected. If neither is selected, it shows a message to the user and returns false.
 */
import com.install4j.api.Util;
import com.install4j.api.context.InstallerContext;
import com.install4j.api.screens.InstallerScreen;
import com.install4j.runtime.installer.helper.Script;
import com.install4j.runtime.util.PrimitiveWrapper;

public class I4jScript_Internal_2 extends Script {

    private boolean eval(InstallerContext context, InstallerScreen screen) throws Exception {
        boolean compVPJUPDATES = context.getInstallationComponentById("169").isSelected();
        boolean compVPJDOCS = context.getInstallationComponentById("170").isSelected();

        // Either selection is enough: two true, one false returns true without any message.
        if ( compVPJUPDATES || compVPJDOCS) { return true; }
        Util.showMessage("Please select at list one installation component"); return false;
    }

    /**
     * Reads the context and screen from the first two array slots and returns the boolean wrapped
     * as an Object.
     */
    protected Object evaluate(Object[] _args) throws Exception {
        return PrimitiveWrapper.wrap(eval((InstallerContext) _args[0], (InstallerScreen) _args[1]));
    }
}
