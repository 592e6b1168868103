/*
 * Text field whose document filters each insertion by an input type: free text, signed or positive
 * integers, decimals, digit-and-comma phone lists, dotted IPv4 addresses, netmasks, and
 * address/prefix pairs. The (size, type) constructor installs JTextFieldLimit, which checks length
 * and a per-type pattern as text is typed. The (min, max, type) constructor installs
 * JTextFieldRange for the integer types only, and it checks the parsed value against the bounds.
 * Partial addresses are accepted while typing. The focus listener rechecks the complete address
 * when focus leaves, and if that fails it restores the last value passed to setText. Every
 * rejection goes through onError.
 */
package com.jalvetec.ui.text;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

import javax.swing.JFrame;
import javax.swing.JTextField;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

public class wsTextField extends JTextField
{public static final int TEXT=1;
public static final int NUMERIC=2;
public static final int  IP=3;
public static final int MASK_IP=4;
public static final int PHONE=5;
public static final int POSITIVE_NUMERIC=6;
public static final int IP_WITH_MASK=7;
public static final int FLOAT=8;
/**
 * Last text passed to setText. A failed focus-loss address check restores it.
 */
private String setValue;
private int type;
private WsTextFieldListener tfListener;
public int getType(){
    return type;
}
	
	/**
	 * A single focus listener instance, added by both constructors.
	 */
	private SymFocus aSymFocus = new SymFocus (); 
	
	// 0xFFFF in a part marks the address as invalid, -1 marks a part not yet entered
	private int[] ipToInt(String address)
	{int[] ipAddr = new int[4];
		for(int c=0;c<4;c++)     ipAddr[c]=-1;
		try {
		char[] chars = address.toCharArray();
		int digit=0;
		int initPos=0;
		// Walks the characters once, adding decimal digits into the current part. A dot moves to
		// the next part and sets initPos to that part's first character. For example, "10.0.1"
		// gives {10,0,1,-1}.
		for (int c=0; c < chars.length; c++){	
			if (chars[c] == '.') {digit++; initPos=c+1;
			// A fourth dot would push digit past the last index, so it is refused before any part
			// is written.
			if(digit>3 &&  chars[c] == '.'){  ipAddr[0]=0xFFFF;
			    return ipAddr;}
			if(c==0){ipAddr[0]=0xFFFF; return ipAddr;}
			// A leading dot or two dots in a row would leave an empty part, so both are refused.
			if(c>0 && digit>0 && address.substring(c-1, c).equals(".")){ipAddr[0]=0xFFFF; return ipAddr;}}
			else if (chars[c] < '0' || chars[c] > '9') {
			ipAddr[digit]=0xFFFF;return ipAddr;}
			else{if(ipAddr[digit]==-1) ipAddr[digit]=0; ipAddr[digit]=(ipAddr[digit]*10) + (chars[c] - '0');
			// A part that starts with 0 may not have more digits: "01" is refused, while "0" alone
			// passes.
			if(c>initPos && chars[initPos]=='0') {ipAddr[digit]=0xFFFF;return ipAddr;}
			}
			}} catch (Exception e) {ipAddr[0]=0xFFFF;return ipAddr;}	
		return ipAddr;
	}
	private int[] ipWithMaskToInt(String address){
		int[] ipAddr = new int[5];
		for(int c=0;c<5;c++) ipAddr[c]=-1;
		try {
			char[] chars = address.toCharArray();
			int digit=0;
			int initPos=0;
			for (int c=0; c < chars.length; c++){	
			if (chars[c] == '.') {digit++; initPos=c+1;
			if(digit>3 &&  chars[c] == '.'){ ipAddr[0]=0xFFFF; return ipAddr;}
			if(c==0){ipAddr[0]=0xFFFF; return ipAddr;}
			if(c>0 && digit>0 && address.substring(c-1, c).equals(".")) { ipAddr[0]=0xFFFF; return ipAddr;}}
				else if (chars[c] == '/' && digit==3) {digit++; initPos=c+1; 
				if(digit>4){ipAddr[0]=0xFFFF;return ipAddr;}
				if(c==0) {ipAddr[0]=0xFFFF;return ipAddr;}
				// A slash directly after a dot would leave the last octet empty, so it is refused.
				if(c>0 && digit==4 && (address.substring(c-1, c).equals("/") || address.substring(c-1, c).equals("."))){
				ipAddr[0]=0xFFFF;return ipAddr;}}
				else if (chars[c] < '0' || chars[c] > '9') {ipAddr[digit]=0xFFFF;return ipAddr;}
				else{if(ipAddr[digit]==-1) ipAddr[digit]=0; ipAddr[digit]=(ipAddr[digit]*10) + (chars[c] - '0');
				if(c>initPos && chars[initPos]=='0') {ipAddr[digit]=0xFFFF;return ipAddr;}}
				}} catch (Exception e) {ipAddr[0]=0xFFFF;return ipAddr;}	
				return ipAddr;
	}
	/**
	 * Typing-time check. Parts still at -1 (not yet typed) pass, values from 0 to 254 pass, and
	 * the first and fourth parts may not be 0. So typing a leading "0" is refused.
	 */
	private boolean verifyIP(String address)
	{ int[] ipAddr = ipToInt(address.trim());
		for(int c=0;c<4;c++)
		{
			if(c==0 || c==3)	
				if(ipAddr[c]==0) return false;			
			if(ipAddr[c]<-1 || ipAddr[c]>=0xFF)
				return false;			
		}
		return true;
	}
	/**
	 * Applies the typing-time rules to all five parts, so the prefix is held to the same 0–254
	 * range while being typed.
	 */
	private boolean verifyIPWithMask(String address)
	{ int[] ipAddr = ipWithMaskToInt(address);
		for(int c=0;c<5;c++)
		{
			if(c==0 || c==3)	
				if(ipAddr[c]==0) return false;			
			if(ipAddr[c]<-1 || ipAddr[c]>=0xFF)
				return false;
		
		}
	
		return true;
	}
	/**
	 * Netmask parts may be 0 and may go up to 255 inclusive. Untyped parts still pass.
	 */
	private boolean verifyMaskIP(String address)
	{int[] ipAddr = ipToInt(address.trim());
		for(int c=0;c<4;c++)
		{
			if(ipAddr[c]<-1 || ipAddr[c]>0xFF)
				return false;			
		}
	
		return true;
	}
	
	/**
	 * Used on focus loss, so every part must be present; -1 now fails. The all-zero address passes,
	 * as the document lets it in whole.
	 */
	private boolean verify_entireIP(String address)
	{ if(address.trim().equals("0.0.0.0")) return true;
	int[] ipAddr = ipToInt(address.trim());
		for(int c=0;c<4;c++)
		{
			if(c==0 || c==3)	
				if(ipAddr[c]==0) return false;			
			if(ipAddr[c]<0 || ipAddr[c]>=0xFF)
				return false;			
		}
		return true;
	}
	/**
	 * Focus-loss netmask check: all four parts must be present and within 0–255.
	 */
	private boolean verify_entireMaskIP(String address)
	{int[] ipAddr = ipToInt(address.trim());
		for(int c=0;c<4;c++)
		{
			if(ipAddr[c]<0 || ipAddr[c]>0xFF)
				return false;			
		}
	
		return true;
	}
	private boolean verify_entireIPWithMask(String address)
	{int[] ipAddr = ipWithMaskToInt(address.trim());
		for(int c=0;c<4;c++)
		{
			if(ipAddr[c]<0 || ipAddr[c]>0xFF)
				return false;			
		}
		if(ipAddr[4]<0 || ipAddr[4]>32)
			return false;			
			return true;
	}
	/**
	 * Only NUMERIC may start with '-', and every other character must be a digit. For example,
	 * "-12" passes for NUMERIC but fails for POSITIVE_NUMERIC, and "-" alone passes for NUMERIC.
	 */
	private boolean verifyNumeric(String number,int type)
	{char[] chars=number.toCharArray();
	int i=0;
	if((type==NUMERIC) && (chars[0]=='-'))
		i=1;
	
	for(int c=i;c<chars.length;c++)
	{
		if(!(chars[c]>='0' && chars[c]<='9'))
			 return false;
	}
	return true;
	}
	/**
	 * Allows a leading '-' for FLOAT, then digits with at most one '.', which j counts. For
	 * example, "-1.5" passes and "1.2.3" fails at the second dot.
	 */
	private boolean verifyFloat(String number,int type)
	{
		char[] chars=number.toCharArray();
		int i=0,j=0;
		if(type==FLOAT &&  chars[0]=='-')i=1;
		for(int c=i;c<chars.length;c++){
			if(chars[c]=='.'){if(j!=0) return false; j++;}
			else if(!(chars[c]>='0' && chars[c]<='9'))return false;
		}
		return true;
	}
	private boolean verifyPhone(String number)
	{char[] chars=number.toCharArray();	
	
	for(int c=0;c<chars.length;c++)
	{
		if(!((chars[c]>='0' && chars[c]<='9') || (chars[c]==',')))
			 return false;
	}
	return true;
	}
	/**
	 * Document that checks each insertion against the outer field's type, sending accepted strings
	 * to PlainDocument and refused ones to onError with the text unchanged. A limit of -1 skips
	 * every check, including the type pattern.
	 */
	public class JTextFieldLimit extends PlainDocument {
		private int limit=-1;private int type=TEXT;
		  JTextFieldLimit(int limit, int type) {super();this.limit = limit; this.type=type;}
		  public void insertString( int offset, String  str, AttributeSet attr ) throws BadLocationException {
		    if (str == null)return;
		    if(limit==-1) super.insertString( offset, str, attr );
		    else if(type==TEXT){
		    if ((getLength() + str.length()) <= limit){super.insertString( offset, str, attr );	}		    
		    else onError();
		    }
		    else if(type==NUMERIC || type==POSITIVE_NUMERIC){
		    	 if ((getLength() + str.length()) <= limit)
		    	 {String txt=str;
		    	 // For a single typed character, the check runs on the whole current text with
		    	 // that character appended, whatever the offset. A longer string, such as a paste
		    	 // or setText, is checked on its own.
		    	 if(txt.length()==1)
		    	 txt=getText(0,getLength()+str.length()-1)+str;
		    	 if(verifyNumeric(txt,type))
		    	 super.insertString( offset, str, attr );
		         else onError();
		    	 }
		         else onError();
		    }
		    else if(type==FLOAT){
		    	   if ((getLength() + str.length()) <= limit)
		    	   {String txt=str;
		    	   if(txt.length()==1)
		    	   txt=getText(0,getLength()+str.length()-1)+str;
		    	   if(verifyFloat(txt,type))
		    	   super.insertString( offset, str, attr );
		    	   else onError();
		    	   }
		    	   else onError();
		      }
		    else if(type==IP){
		     if(str.equals("0.0.0.0")) {super.insertString( offset, str, attr ); return;}
		     // Checks the field's current text with the new string appended. Because untyped parts
		     // are -1, an incomplete address such as "10.1." passes.
		     if(verifyIP((wsTextField.this.getText()+str)))
		     {super.insertString( offset, str, attr );}
		     else onError();
		    }
		    else if(type==MASK_IP){
		     if(verifyMaskIP((wsTextField.this.getText()+str)))
			     {super.insertString( offset, str, attr );}
			     else onError();
		    }
		    else if(type==PHONE){
		    	 if ((getLength() + str.length()) <= limit)
		    	 {
		    	 // Only the inserted string is checked, since digits and commas are valid at any
		    	 // position.
		    	 if(verifyPhone(str))
		    	 super.insertString(offset,str, attr );
		         else onError();
		    	 }else onError();
		    }
		    else if(type==IP_WITH_MASK){
		     if(str.equals("0.0.0.0/0")) {super.insertString( offset, str, attr ); return;}
		     if(verifyIPWithMask((wsTextField.this.getText()+str)))
		     {super.insertString( offset, str, attr );}
		     else onError();
		    }
		  }
		}
	/**
	 * textSize is the maximum document length, and -1 turns off all filtering.
	 */
	public wsTextField(int textSize,int type)
	{super();
	this.type=type;
	this.setDocument(new JTextFieldLimit(textSize,type));
	super.addFocusListener(aSymFocus);
	}
	public wsTextField(long minRange,long maxRange,int type)
	{
		super();
		this.type=type;
		// Other types keep the field's default document and get no input filtering.
		if( type==NUMERIC || type==POSITIVE_NUMERIC)
			this.setDocument(new JTextFieldRange(type,minRange,maxRange));
		super.addFocusListener(aSymFocus);
	}
	/**
	 * Records the value as the fallback for failed focus-loss checks. The text still passes
	 * through the document's filter, and the focus listener's restore also goes through this
	 * method.
	 */
	public void setText(String text)
	{
		this.setValue=text;
		super.setText(text);
	}
	/**
	 * Integer document that refuses insertions which would take the value beyond minRange or
	 * maxRange. It has no length limit.
	 */
	private class JTextFieldRange extends PlainDocument {
		 int type=NUMERIC;
		 long minRange=Long.MIN_VALUE;
		 long maxRange=Long.MAX_VALUE;
		   JTextFieldRange(int type,long min, long max) {super();this.type=type;
		   this.minRange=min; this.maxRange=max;}
	   
	public void insertString( int offset, String  str, AttributeSet attr ) throws BadLocationException {
		if (str == null)
			return;
		if(type==NUMERIC || type==POSITIVE_NUMERIC)		{
			if(verifyNumeric(str,type))	{
				// A lone '-' is allowed only at offset 0. For POSITIVE_NUMERIC it has already
				// failed verifyNumeric.
				if(str.equals("-")){// for negative numbers
					if(offset>0){
					onError();return;}}
				else{
				String curNum=getText(0,getLength());
				// A leading 0 accepts nothing after it, so typing "0" and then "5" is refused.
				if(curNum.startsWith("0")&& offset>0)
				{onError(); return;}
				// Range is checked on the current text with the new string appended, e.g. "12" +
				// "3" gives 123. More digits only move the number away from zero, so only the
				// bound on that side refuses it; the other is reached by typing on.
				long l;
				// Text that will not parse, such as digits beyond the long range, is refused.
				try{l=Long.parseLong(curNum+str);}
				catch(NumberFormatException e){onError();return;}
				if((l>=0 && l>maxRange) || (l<0 && l<minRange))
				{onError();return;}
				}
				super.insertString( offset, str, attr );}
			else onError();}
	} }
	class SymFocus extends FocusAdapter
	{
		/**
		 * Runs only for enabled, editable address fields. Other types are not rechecked on focus
		 * loss.
		 */
		public void focusLost(FocusEvent event)
		{
			if(wsTextField.this.isEnabled() && wsTextField.this.isEditable()){
				if(type==IP){
					if(! verify_entireIP(wsTextField.this.getText())){
					onError();
					wsTextField.this.setText(setValue);
					}
				}
				else if(type==MASK_IP){
					if(! verify_entireMaskIP(wsTextField.this.getText())){
					onError();
					wsTextField.this.setText(setValue);
					}
				}
				else if(type==IP_WITH_MASK){
					if(! verify_entireIPWithMask(wsTextField.this.getText())){
					onError();
					wsTextField.this.setText(setValue);
					}
				}
			}
		}
	}
	/**
	 * Beeps, then tells the listener from setWsTextFieldListener, if one is set. Only one listener
	 * is held, and setting another replaces it.
	 */
	private void onError(){
		Toolkit.getDefaultToolkit().beep();
		if(tfListener!=null)
			tfListener.onError();
	}
	public void setWsTextFieldListener(WsTextFieldListener tfListener){
		this.tfListener=tfListener;
	}
	
	/**
	 * Demo: shows a 50-character FLOAT field preset to "1" in a frame.
	 */
	public static void main(String args[]) {
		JFrame f=new JFrame();
		wsTextField tf= new wsTextField(50, FLOAT);
		tf.setPreferredSize(new Dimension(200, 20));
		f.add(tf);
		tf.setText("1");
		f.pack();
		f.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		f.setVisible(true);
		
	}
	
} //end wsTextField
