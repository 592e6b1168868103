/*
 * Prints the result of each installer condition script for the component IDs named on the command
 * line. An anonymous context returns, for any ID, a component whose isSelected checks the argument
 * list. Script 2 is evaluated with the context and a screen, and scripts 3 to 8 with the context
 * and an action. With no arguments, every component reports unselected.
 */
import com.install4j.api.actions.InstallAction;
import com.install4j.api.context.InstallationComponent;
import com.install4j.api.context.InstallerContext;
import com.install4j.api.screens.InstallerScreen;

import java.util.Arrays;
import java.util.List;

/**
 * Does the installer's part for the scripts of 002_part: a context whose components "169" and
 * "170" are selected as the command line says, and each script evaluated with it.
 *
 * Usage: InstallerExample [169] [170]
 */
public class InstallerExample {

    public static void main(String[] args) throws Exception {
        // Arguments are kept as given and compared with the requested ID by equals, so any other
        // text selects nothing.
        final List<String> selected = Arrays.asList(args);
        InstallerContext context = new InstallerContext() {
            public InstallationComponent getInstallationComponentById(final String id) {
                return new InstallationComponent() {
                    public boolean isSelected() {
                        return selected.contains(id);
                    }
                };
            }
        };
        InstallerScreen screen = new InstallerScreen() {
        };
        InstallAction action = new InstallAction() {
        };
        // Each script gets an Object array of the context followed by the screen or the action.
        Object[] screenArgs = { context, screen };
        Object[] actionArgs = { context, action };
        // Run with 170 alone, this line prints true, as InstallerScriptsTest expects.
        System.out.println("I4jScript_Internal_2: " + new I4jScript_Internal_2().evaluate(screenArgs));
        System.out.println("I4jScript_Internal_3: " + new I4jScript_Internal_3().evaluate(actionArgs));
        System.out.println("I4jScript_Internal_4: " + new I4jScript_Internal_4().evaluate(actionArgs));
        System.out.println("I4jScript_Internal_5: " + new I4jScript_Internal_5().evaluate(actionArgs));
        System.out.println("I4jScript_Internal_6: " + new I4jScript_Internal_6().evaluate(actionArgs));
        System.out.println("I4jScript_Internal_7: " + new I4jScript_Internal_7().evaluate(actionArgs));
        System.out.println("I4jScript_Internal_8: " + new I4jScript_Internal_8().evaluate(actionArgs));
    }
}
