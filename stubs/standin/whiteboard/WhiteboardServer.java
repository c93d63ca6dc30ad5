package standin.whiteboard;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.ftplet.FtpException;
import org.apache.ftpserver.ftplet.UserManager;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * Stand-in for the whiteboard server, which can't be had. On localhost it answers the app's
 * create, join, leave and release requests and relays every palette frame (0x0401-0x040C)
 * unchanged to every member of the document, the sender included; a member that joins late gets
 * the frames stored so far right after its first config frame (0x0407). Frames have an 8-byte
 * header of four little-endian u16 (version, body length, type, code), bodies use little-endian
 * i32. The page images and uploads are served over FTP on ftpPort by Apache FtpServer (anonymous
 * login, writing allowed) from a root folder; a blank page (document type 0) is a white PNG of the
 * asked size, a file document (type 1) is the uploaded file itself.
 *
 * Run alone: java standin.whiteboard.WhiteboardServer TCPPORT FTPPORT [ROOTDIR]
 */
public class WhiteboardServer {

	static final int APP_CREATE_REQ = 0x0201, APP_CREATE_REPLY = 0x0202;
	static final int APP_JOIN_REQ = 0x0203, APP_JOIN_REPLY = 0x0204;
	static final int APP_RELEASE_REQ = 0x0207, APP_RELEASE_REPLY = 0x0208, APP_RELEASE_NOTIFY = 0x0209;
	static final int APP_LEAVE_REQ = 0x020A, APP_LEAVE_REPLY = 0x020B, APP_LEAVE_NOTIFY = 0x020C;
	static final int PALETTE_FIRST = 0x0401, PALETTE_CONFIG = 0x0407, PALETTE_LAST = 0x040C;

	private final int tcpPort;
	private final int ftpPort;
	private final File root;
	private ServerSocket serverSocket;
	private FtpServer ftpServer;
	private final List<Member> connections = Collections.synchronizedList(new ArrayList<Member>());
	private final Map<Integer, Doc> docs = new HashMap<Integer, Doc>();
	private int nextDocId = 1;

	public WhiteboardServer(int tcpPort, int ftpPort, File root) {
		this.tcpPort = tcpPort;
		this.ftpPort = ftpPort;
		this.root = root;
	}

	public static void main(String[] args) throws Exception {
		File root = args.length > 2 ? new File(args[2]) : new File(System.getProperty("java.io.tmpdir"), "whiteboard-ftp");
		new WhiteboardServer(Integer.parseInt(args[0]), Integer.parseInt(args[1]), root).start();
		System.out.println("whiteboard stand-in: tcp 127.0.0.1:" + args[0] + ", ftp 127.0.0.1:" + args[1] + ", root " + root);
	}

	public File getRoot() {
		return root;
	}

	public void start() throws IOException, FtpException {
		root.mkdirs();
		startFtp();
		serverSocket = new ServerSocket(tcpPort, 50, InetAddress.getLoopbackAddress());
		Thread acceptor = new Thread("whiteboard-accept") {
			public void run() {
				while (!serverSocket.isClosed()) {
					try {
						Member m = new Member(serverSocket.accept());
						connections.add(m);
						m.start();
					} catch (IOException e) {
						// closed by stop()
					}
				}
			}
		};
		acceptor.setDaemon(true);
		acceptor.start();
	}

	public void stop() {
		try {
			serverSocket.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		synchronized (connections) {
			for (Member m : connections) {
				m.close();
			}
		}
		ftpServer.stop();
	}

	private void startFtp() throws FtpException {
		FtpServerFactory factory = new FtpServerFactory();
		ListenerFactory listener = new ListenerFactory();
		listener.setServerAddress("127.0.0.1");
		listener.setPort(ftpPort);
		factory.addListener("default", listener.createListener());
		UserManager users = new PropertiesUserManagerFactory().createUserManager();
		BaseUser anonymous = new BaseUser();
		anonymous.setName("anonymous");
		anonymous.setHomeDirectory(root.getAbsolutePath());
		List<Authority> authorities = new ArrayList<Authority>();
		authorities.add(new WritePermission());
		anonymous.setAuthorities(authorities);
		users.save(anonymous);
		factory.setUserManager(users);
		ftpServer = factory.createServer();
		ftpServer.start();
	}

	/** Writes a white PNG of width x height under wb/ and returns its FTP path. */
	private String blankPage(int id, int width, int height) throws IOException {
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, width, height);
		g.dispose();
		File dir = new File(root, "wb");
		dir.mkdirs();
		ImageIO.write(image, "png", new File(dir, id + ".png"));
		return "/wb/" + id + ".png";
	}

	static int u16(byte[] b, int pos) {
		return (b[pos] & 0xFF) | (b[pos + 1] & 0xFF) << 8;
	}

	static int i32(byte[] b, int pos) {
		return (b[pos] & 0xFF) | (b[pos + 1] & 0xFF) << 8 | (b[pos + 2] & 0xFF) << 16 | (b[pos + 3] & 0xFF) << 24;
	}

	static void putI32(byte[] b, int pos, int v) {
		for (int i = 0; i < 4; i++) {
			b[pos + i] = (byte) (v >> (8 * i));
		}
	}

	/** A frame with header (version 0, body length, type, code 0) and the given body. */
	static byte[] frame(int type, byte[] body) {
		byte[] f = new byte[8 + body.length];
		f[2] = (byte) body.length;
		f[3] = (byte) (body.length >> 8);
		f[4] = (byte) type;
		f[5] = (byte) (type >> 8);
		System.arraycopy(body, 0, f, 8, body.length);
		return f;
	}

	static byte[] twoInts(int a, int b) {
		byte[] body = new byte[8];
		putI32(body, 0, a);
		putI32(body, 4, b);
		return body;
	}

	/** One document: its members and the palette frames received so far, in order. */
	static class Doc {
		final int id;
		final List<Member> members = new ArrayList<Member>();
		final List<byte[]> frames = new ArrayList<byte[]>();

		Doc(int id) {
			this.id = id;
		}
	}

	/** One client connection; reads its frames and answers them. */
	class Member extends Thread {
		private final Socket socket;
		private final OutputStream out;
		private int userID;
		private Doc doc;
		private boolean configSeen;

		Member(Socket socket) throws IOException {
			super("whiteboard-member");
			setDaemon(true);
			this.socket = socket;
			this.out = socket.getOutputStream();
		}

		synchronized void send(byte[] frame) {
			try {
				out.write(frame);
				out.flush();
			} catch (IOException e) {
				close();
			}
		}

		void close() {
			try {
				socket.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		public void run() {
			try {
				DataInputStream in = new DataInputStream(socket.getInputStream());
				byte[] hdr = new byte[8];
				while (true) {
					in.readFully(hdr);
					byte[] body = new byte[u16(hdr, 2)];
					in.readFully(body);
					onFrame(u16(hdr, 4), hdr, body);
				}
			} catch (IOException e) {
				// connection ended
			} finally {
				leaveDoc();
				connections.remove(this);
				close();
			}
		}

		private void onFrame(int type, byte[] hdr, byte[] body) throws IOException {
			if (type >= PALETTE_FIRST && type <= PALETTE_LAST) {
				relay(type, hdr, body);
				return;
			}
			switch (type) {
			case APP_CREATE_REQ: {
				int docType = body[8];
				int nameLength = body[17] & 0xFF;
				String fileName = new String(body, 18, nameLength, "GB2312");
				int id;
				synchronized (docs) {
					id = nextDocId++;
					docs.put(id, new Doc(id));
				}
				String path = docType == 0 ? blankPage(id, i32(body, 9), i32(body, 13)) : "/" + fileName;
				byte[] p = path.getBytes("GB2312");
				byte[] reply = new byte[5 + p.length];
				putI32(reply, 0, id);
				reply[4] = (byte) p.length;
				System.arraycopy(p, 0, reply, 5, p.length);
				send(frame(APP_CREATE_REPLY, reply));
				break;
			}
			case APP_JOIN_REQ: {
				int id = i32(body, 0);
				Doc d;
				synchronized (docs) {
					d = docs.get(id);
				}
				if (d == null) {
					send(frame(APP_JOIN_REPLY, twoInts(id, 1)));
					break;
				}
				leaveDoc();
				synchronized (d) {
					userID = i32(body, 8);
					doc = d;
					configSeen = false;
					d.members.add(this);
				}
				send(frame(APP_JOIN_REPLY, twoInts(id, 0)));
				break;
			}
			case APP_LEAVE_REQ: {
				int id = i32(body, 0);
				send(frame(APP_LEAVE_REPLY, twoInts(id, 0)));
				leaveDoc();
				break;
			}
			case APP_RELEASE_REQ: {
				int id = i32(body, 0);
				Doc d;
				synchronized (docs) {
					d = docs.remove(id);
				}
				send(frame(APP_RELEASE_REPLY, twoInts(id, 0)));
				if (d != null) {
					synchronized (d) {
						for (Member m : d.members) {
							if (m != this) {
								m.send(frame(APP_RELEASE_NOTIFY, twoInts(id, userID)));
							}
							m.doc = null;
						}
						d.members.clear();
					}
				}
				break;
			}
			default:
				// other types (heartbeat, document conversion) are not answered
				break;
			}
		}

		private void relay(int type, byte[] hdr, byte[] body) {
			Doc d = doc;
			if (d == null) {
				return;
			}
			byte[] f = new byte[8 + body.length];
			System.arraycopy(hdr, 0, f, 0, 8);
			System.arraycopy(body, 0, f, 8, body.length);
			synchronized (d) {
				if (type == PALETTE_CONFIG && !configSeen) {
					configSeen = true;
					for (byte[] old : d.frames) {
						send(old);
					}
				}
				d.frames.add(f);
				for (Member m : d.members) {
					m.send(f);
				}
			}
		}

		/** Leaves the current document, telling the other members. */
		private void leaveDoc() {
			Doc d = doc;
			if (d == null) {
				return;
			}
			synchronized (d) {
				d.members.remove(this);
				doc = null;
				for (Member m : d.members) {
					m.send(frame(APP_LEAVE_NOTIFY, twoInts(d.id, userID)));
				}
			}
		}
	}
}
