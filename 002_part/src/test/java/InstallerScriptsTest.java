/*
 * Evaluates install4j condition scripts with a context whose components report as selected only
 * when their IDs are passed to selecting. The screen script gives false with nothing selected and
 * true with 170. Each action script is checked with only 169 selected.
 */
import static org.junit.Assert.assertEquals;

import com.install4j.api.actions.InstallAction;
import com.install4j.api.context.InstallerContext;
import com.install4j.api.screens.InstallerScreen;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class InstallerScriptsTest {

    private static InstallerContext selecting(String... ids) {
        List<String> selected = Arrays.asList(ids);
        // The outer lambda looks a component up by ID, and the inner one answers its isSelected
        // from the given list.
        return id -> () -> selected.contains(id);
    }

    private static final InstallerScreen SCREEN = new InstallerScreen() {
    };
    private static final InstallAction ACTION = new InstallAction() {
    };

    @Test
    public void componentSelectionNeedsOneOfTheTwoComponents() throws Exception {
        assertEquals(false, new I4jScript_Internal_2().evaluate(new Object[] { selecting(), SCREEN }));
        assertEquals(true, new I4jScript_Internal_2().evaluate(new Object[] { selecting("170"), SCREEN }));
    }

    @Test
    public void actionConditionsFollowTheirComponent() throws Exception {
        // The same arguments serve all six scripts, with only component 169 selected.
        Object[] args = { selecting("169"), ACTION };
        assertEquals(true, new I4jScript_Internal_3().evaluate(args));
        assertEquals(false, new I4jScript_Internal_4().evaluate(args));
        assertEquals(true, new I4jScript_Internal_5().evaluate(args));
        assertEquals(false, new I4jScript_Internal_6().evaluate(args));
        assertEquals(true, new I4jScript_Internal_7().evaluate(args));
        assertEquals(false, new I4jScript_Internal_8().evaluate(args));
    }
}
