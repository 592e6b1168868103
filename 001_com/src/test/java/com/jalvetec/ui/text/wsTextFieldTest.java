/*
 * Feeds characters into wsTextField documents one at a time and checks what each input type keeps.
 * Refusals are counted through the field's listener. JUnit makes a new instance for each test, so
 * errors starts at zero and each expected count covers only that test's refusals. The focus-loss
 * tests call the focus listeners directly and expect incomplete or invalid IP text to revert to
 * the last valid value.
 */
package com.jalvetec.ui.text;

import static org.junit.Assert.assertEquals;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.text.Document;

import org.junit.Test;

public class wsTextFieldTest {

    /**
     * Counts listener calls, one for each refusal.
     */
    private int errors;

    private wsTextField field(wsTextField field) {
        field.setWsTextFieldListener(() -> errors++);
        return field;
    }

    /** Types each character at the end of the text, as a user would. */
    private static String type(wsTextField field, String keys) throws Exception {
        Document document = field.getDocument();
        for (char c : keys.toCharArray()) {
            // Inserting at the end puts each character through the document's rules as a keystroke
            // would; a refused character is dropped and typing carries on.
            document.insertString(document.getLength(), String.valueOf(c), null);
        }
        return field.getText();
    }

    private static void loseFocus(wsTextField field) {
        for (FocusListener listener : field.getFocusListeners()) {
            // Calls each registered focus listener directly with a FOCUS_LOST event.
            listener.focusLost(new FocusEvent(field, FocusEvent.FOCUS_LOST));
        }
    }

    @Test
    public void eachTypeAcceptsWhatItsRulesAllowAndTellsTheListenerOfTheRest() throws Exception {
        // Five refusals: d past three characters, a, the minus for positive numbers, the second
        // dot, and x.
        assertEquals("abc", type(field(new wsTextField(3, wsTextField.TEXT)), "abcd"));
        assertEquals("-12", type(field(new wsTextField(10, wsTextField.NUMERIC)), "-12a"));
        assertEquals("5", type(field(new wsTextField(10, wsTextField.POSITIVE_NUMERIC)), "-5"));
        assertEquals("-1.23", type(field(new wsTextField(10, wsTextField.FLOAT)), "-1.2.3"));
        assertEquals("12,3", type(field(new wsTextField(10, wsTextField.PHONE)), "12,3x"));
        assertEquals(5, errors);
    }

    @Test
    public void ipFormsRefuseInvalidParts() throws Exception {
        // Refused are the dot after a dot and the 6 that would make 256; a lone leading 0, here
        // and in the next two fields, and the / after 10 make five refusals.
        assertEquals("192.168.1.25", type(field(new wsTextField(20, wsTextField.IP)), "192.168..1.256"));
        assertEquals("", type(field(new wsTextField(20, wsTextField.IP)), "0"));
        assertEquals("1", type(field(new wsTextField(20, wsTextField.IP)), "01"));
        assertEquals("255.255.255.0", type(field(new wsTextField(20, wsTextField.MASK_IP)), "255.255.255.0"));
        assertEquals("10.0.0.1/24", type(field(new wsTextField(20, wsTextField.IP_WITH_MASK)), "10/.0.0.1/24"));
        assertEquals(5, errors);
        wsTextField any = field(new wsTextField(20, wsTextField.IP));
        // Inserted as one string, the address is accepted, although a 0 typed on its own first is
        // refused.
        any.getDocument().insertString(0, "0.0.0.0", null);
        assertEquals("0.0.0.0", any.getText());
    }

    @Test
    public void rangeFieldKeepsNumbersInRange() throws Exception {
        // Typing 101 with range 1 to 100 stops at 10. With 0 to 100, a 5 after the leading 0 is
        // refused. The 4 typed toward 42 is accepted although it is below 10.
        assertEquals("10", type(field(new wsTextField(1, 100, wsTextField.NUMERIC)), "101"));
        assertEquals("0", type(field(new wsTextField(0, 100, wsTextField.NUMERIC)), "05"));
        assertEquals("42", type(field(new wsTextField(10, 99, wsTextField.NUMERIC)), "42"));
        assertEquals(2, errors);
    }

    @Test
    public void incompleteOrInvalidIpRevertsOnFocusLoss() throws Exception {
        wsTextField ip = field(new wsTextField(20, wsTextField.IP));
        ip.setText("10.0.0.1");
        // remove(4, 4) leaves 10.0, which focus loss reverts to 10.0.0.1.
        ip.getDocument().remove(4, 4);
        loseFocus(ip);
        assertEquals("10.0.0.1", ip.getText());

        wsTextField masked = field(new wsTextField(20, wsTextField.IP_WITH_MASK));
        masked.setText("10.0.0.1/8");
        type(masked, "0");
        loseFocus(masked);
        assertEquals("10.0.0.1/8", masked.getText());

        wsTextField complete = field(new wsTextField(20, wsTextField.IP));
        type(complete, "10.1.1.1");
        loseFocus(complete);
        assertEquals("10.1.1.1", complete.getText());
        assertEquals(2, errors);
    }
}
