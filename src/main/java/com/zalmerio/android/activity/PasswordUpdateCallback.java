package com.zalmerio.android.activity;

import android.app.AlertDialog;
import android.view.View;

import app.model.s;
import app.xml.n;

import com.zalmerio.android.R;

import java.io.StringReader;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

import c.f.a.a.c_2;

class PasswordUpdateCallback extends c_2 {		
	
	final ChangePasswordActivity activity;
	final String newPwd;
	PasswordUpdateCallback(ChangePasswordActivity activity, String np) {
		this.activity = activity;
		newPwd = np;
	}		
	
	public void a() {
		activity.setLoadingVisibility(View.GONE);
	}
	
	@Override
	public void b(Throwable arg0, String arg1) {
				
	}

	@Override
	public void a(String response) {
		s ident = null;
		
		try {
			SAXParserFactory saxParserFactory = SAXParserFactory.newInstance();
        	SAXParser saxParser = saxParserFactory.newSAXParser();
        	XMLReader xmlReader = saxParser.getXMLReader();
        	try {
        		xmlReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
        		xmlReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        	} catch (SAXException e) {
        		// the parser does not offer these switches
        	}

            n handler = new n();
            xmlReader.setContentHandler(handler);                     
            xmlReader.parse(new InputSource(new StringReader(response)));
            ident = handler.a();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		if (ident == null) {
			activity.showMessage("", activity.getResources().getString(R.string.prompt_registration_failed));
			return;
		}
		
		String id = ident.a();
		
		if (ident.a() != null) {
			AlertDialog alertDialog = new AlertDialog.Builder(activity).create();
			alertDialog.setTitle("");
			alertDialog.setMessage(ident.b());
			alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "確定", new PasswordDialogClickListener(this, id));
			alertDialog.show();
		}
	}
}
