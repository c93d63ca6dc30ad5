/*
 * Runs one TCP client connection on two threads. This thread connects to the address given to
 * init, retrying with a new Socket after each failure, then reads messages. An inner thread writes
 * queued messages. Send only appends to the synchronized msglist; the sender waits for isConnect,
 * then drains the list front first into out. Reading takes a header, lets MessageReader build the
 * matching message, which reads its own body and handles itself. init must be called once to start
 * both threads. When reading ends, the socket is closed and a msgDisconnect is delivered.
 */
package com.seldavo.limnernotes.net.tcp;

import com.seldavo.limnernotes.message2.MessageBase;
import com.seldavo.limnernotes.message2.MessageHeader;
import com.seldavo.limnernotes.message2.MessageReader;
import com.seldavo.limnernotes.message2.net.msgDisconnect;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TcpSocket extends Thread
{
    Socket socket;				//socket
    SocketAddress remoteAddr=null;	//要连接的远程地址
    OutputStream out=null;		//输出流
    InputStream in=null;		//输入流
    MessageHeader hdr=null;
    MessageBase msg=null;
    /**
     * Shared by both threads: clearing it ends the sender loop and the connect and read loops.
     */
    boolean running=false;
    /**
     * Filled by Send and emptied only by the sender thread, in first-in first-out order.
     */
    List msglist=Collections.synchronizedList(new ArrayList<MessageBase>());
    /**
     * Set once by the reader thread after connecting; the sender polls it every 10 ms.
     */
    boolean isConnect=false;

    public void init(String ip,int port) throws IOException
    {
            socket=new Socket();
            remoteAddr=new InetSocketAddress(ip,port);
            hdr=new MessageHeader();
            running=true;
            this.start();
            //发包线程
            new Thread(){
                public void run()
                {
                    // out stays null until the connection is made, so sending must wait for this
                    // flag.
                    while(running && !isConnect)
                    {
                            try
                            {
                                    sleep(10);
                            }
                            catch(InterruptedException e1)
                            {
                                    e1.printStackTrace();
                            }
                    }

                    while(running)
                    {
                            if(msglist.isEmpty())
                            {
                                    try
                                    {
                                            sleep(10);
                                    }
                                    catch (InterruptedException e) {
                                            e.printStackTrace();
                                    }
                            }
                            else
                            {
                                    // Only this thread removes entries, so the element read at
                                    // index 0 is the one removed next.
                                    MessageBase sendmsg=(MessageBase)msglist.get(0);
                                    msglist.remove(0);
                                    if(sendmsg!=null)
                                    {
                                            try
                                            {
                                                    // A failed write prints the error and drops that
                                                    // message; the loop carries on with the next one.
                                                    out.write(sendmsg.Packet, 0, sendmsg.hdr.getPacketLength());
                                            }
                                            catch (IOException e) {
                                                    e.printStackTrace();
                                            }			
                                    }
                            }
                    }
                }
            }.start();

    }
    
    public void run()
    {
            while(running)
            {
                    try
                    {
                        // connect blocks until it succeeds or fails, so halt is not seen while a
                        // connect attempt is pending.
                        socket.connect(remoteAddr);
                        out=socket.getOutputStream();
                        in=socket.getInputStream();
                        break;
                    }
                    catch(Exception e)
                    {
                            //连接失败后socket已关闭，重试需要新的socket
                            socket=new Socket();
                            continue;
                    }
            }
            // Also set when halt ended the connect loop, so the sender thread wakes, sees running
            // false and exits.
            isConnect=true;
            while(running)
            {
                    try
                    {
                            // The same header object is reused for every message; any read error
                            // ends the connection.
                            hdr.Read(in);
                    }
                    catch (IOException e)
                    {
                            e.printStackTrace();
                            break;
                    }
                    // A null result means the header's type has no known message, so its payload
                    // is skipped to stay in step.
                    msg=MessageReader.CreateMessage(hdr);
                    if(msg==null)
                    {
                            try
                            {
                                    // skip may skip fewer than hdr.length bytes, so it repeats
                                    // until the whole payload is consumed.
                                    long remaining=hdr.length;
                                    while(remaining>0)
                                    {
                                            long n=in.skip(remaining);
                                            // skip may return 0 without being at the end; a
                                            // one-byte read tells the two apart. Example: length
                                            // 10, skip gives 4, then 0, read gets a byte, leaving
                                            // 5.
                                            if(n<=0)
                                            {
                                                    if(in.read()<0)
                                                            throw new EOFException();
                                                    n=1;
                                            }
                                            remaining-=n;
                                    }
                            }
                            catch (IOException e)
                            {
                                    e.printStackTrace();
                            }
                            continue;
                    }
                    try
                    {
                            msg.Read(in);
                    }
                    catch (IOException e)
                    {
                            e.printStackTrace();
                    }
                    // A message still invalid after Read ends the whole connection, not just that
                    // message.
                    if(!msg.isValid())
                    {
                            break;
                    }
                    msg.OnReceive();
            }

            try
            {
                    socket.close();
            }
            catch (IOException e)
            {
                    e.printStackTrace();
            }
            msg=new msgDisconnect();
            // The disconnect message is initialised with the last header that was read.
            msg.init(hdr);
            msg.OnReceive();
    }
    
    public boolean isRunning()
    {
            return running;
    }
    public void halt()
    {
            // Only clears the flag; a reader blocked in a socket read keeps waiting until that
            // call returns.
            running=false;
    }
    public void Send(MessageBase sendmsg) throws IOException
    {
        // Never blocks or throws here; the message goes out once the sender thread reaches it.
        msglist.add(sendmsg);
    }
}
