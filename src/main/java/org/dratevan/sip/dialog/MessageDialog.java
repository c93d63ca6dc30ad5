package org.dratevan.sip.dialog;

import org.dratevan.sip.header.ContactHeader;
import org.dratevan.sip.message.Message;
import org.dratevan.sip.message.MessageFactory;
import org.dratevan.sip.message.SipResponses;
import org.dratevan.sip.provider.ConnectionIdentifier;
import org.dratevan.sip.provider.MethodIdentifier;
import org.dratevan.sip.provider.SipProvider;
import org.dratevan.sip.provider.SipProviderListener;
import org.dratevan.sip.transaction.TransactionServer;
import org.dratevan.sip.transaction.TransactionServerListener;

/** Implementation of SIP MESSAGE dialog.
  */
public class MessageDialog extends Dialog implements TransactionServerListener, SipProviderListener
{
    /**
     * Set to null by init and never reassigned here, so every 200 OK is sent with a null
     * connection identifier.
     */
    ConnectionIdentifier connection_id;

	MessageDialogListener listener;



	/**
	 * Skips init, so listener stays null and received MESSAGE requests are answered without
	 * notifying anyone.
	 */
	protected MessageDialog(SipProvider sip_provider)
    {
    	super(sip_provider);
    }


	/** Constructs a MessageDialog. */
	public MessageDialog(SipProvider sip_provider, MessageDialogListener listener)
	{  
		super(sip_provider);
		init(listener);
	}
	
	private void init(MessageDialogListener listener) {
		log = sip_provider.getLog();
		this.listener = listener;
		connection_id = null;
	}

	/** Listens for MESSAGE request. */
	public void listen()
	{
	   printLog("inside method listen()",3);
	   // Registers this object for every MESSAGE the provider receives; replies are sent from
	   // onReceivedMessage, not through a transaction server.
	   sip_provider.addSipProviderListener(new MethodIdentifier("MESSAGE"), this);
	}

	public void onTransRequest(TransactionServer ts, Message req)
	{    

	}

	protected String getStatusDescription()
	{
		return null;
	}


	protected int getStatus(){
		return 0;
	}

    /** Whether this dialog is in an early state. */
    public boolean isEarly()
    {
       return false;
    }

	  /** Whether this dialog is in a confirmed state. */
	   public boolean isConfirmed()
	   {
	      return false;
	   }

	   /** Whether this dialog is in terminated state. */
	   public boolean isTerminated()
	   {
	      return false;
	   }
	   
	   public void onReceivedMessage(SipProvider provider, Message msg) {
		   
		   //TODO do we need dialog-id management here ?

			if (msg.getRequestLine().getMethod() == null ||
				(msg.getRequestLine().getMethod()!=null && !msg.getRequestLine().getMethod().equals("MESSAGE"))) {
				return;
			}
			
			// Answers with 200 before the listener runs, so the sender gets success even if the
			// listener fails afterwards.
			Message ok200 = MessageFactory.createResponse(msg, 200, SipResponses.reasonOf(200), null);
			ok200.removeServerHeader();
			// The Contact is the address taken from the To header of the response.
			ok200.addContactHeader(new ContactHeader(ok200.getToHeader().getNameAddress()), false); //TODO, what to add here ?
			
			sip_provider.sendMessage(ok200, connection_id);
			
			if (listener!=null) listener.OnMessageRecv(msg);
	   }

}
