/*
 * Connect must come first, since it also enters passive mode; login then sets binary type.
 */
package it.sauronsoftware.ftp4j;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPReply;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;

/**
 * Replacement for the ftp4j client (not served by any registry here), with the members this
 * program calls, handing the work on to Apache commons-net. Transfers are binary and passive.
 * A failure reply from the server is thrown as FTPException.
 */
public class FTPClient {

	private final org.apache.commons.net.ftp.FTPClient client = new org.apache.commons.net.ftp.FTPClient();

	public void connect(String host, int port) throws IOException, FTPIllegalReplyException, FTPException {
		client.connect(host, port);
		if (!FTPReply.isPositiveCompletion(client.getReplyCode())) {
			int code = client.getReplyCode();
			client.disconnect();
			throw new FTPException(code, "connect refused");
		}
		client.enterLocalPassiveMode();
	}

	public void login(String username, String password) throws IOException, FTPIllegalReplyException, FTPException {
		check(client.login(username, password));
		check(client.setFileType(FTP.BINARY_FILE_TYPE));
	}

	public String currentDirectory() throws IOException, FTPIllegalReplyException, FTPException {
		String dir = client.printWorkingDirectory();
		check(dir != null);
		return dir;
	}

	public void changeDirectory(String path) throws IOException, FTPIllegalReplyException, FTPException {
		check(client.changeWorkingDirectory(path));
	}

	public void changeDirectoryUp() throws IOException, FTPIllegalReplyException, FTPException {
		check(client.changeToParentDirectory());
	}

	public FTPFile[] list() throws IOException, FTPIllegalReplyException, FTPException {
		org.apache.commons.net.ftp.FTPFile[] files = client.listFiles();
		check(FTPReply.isPositiveCompletion(client.getReplyCode()));
		FTPFile[] result = new FTPFile[files.length];
		for (int i = 0; i < files.length; i++) {
			org.apache.commons.net.ftp.FTPFile f = files[i];
			Date date = f.getTimestamp() != null ? f.getTimestamp().getTime() : null;
			// commons-net numbers file, directory and link 0, 1 and 2, as TYPE_* do.
			result[i] = new FTPFile(f.getName(), f.getType(), f.getSize(), date);
		}
		return result;
	}

	public void download(String remoteFileName, File localFile) throws IOException, FTPIllegalReplyException, FTPException {
		OutputStream out = new FileOutputStream(localFile);
		boolean ok;
		try {
			ok = client.retrieveFile(remoteFileName, out);
		} finally {
			out.close();
		}
		check(ok);
	}

	public void upload(File file) throws IOException, FTPIllegalReplyException, FTPException {
		InputStream in = new FileInputStream(file);
		boolean ok;
		try {
			ok = client.storeFile(file.getName(), in);
		} finally {
			in.close();
		}
		check(ok);
	}

	/**
	 * With false nothing happens here, whereas ftp4j then closes the data connection without
	 * telling the server.
	 */
	public void abortCurrentDataTransfer(boolean sendAbortCommand) throws IOException, FTPIllegalReplyException {
		if (sendAbortCommand) {
			client.abort();
		}
	}

	public void logout() throws IOException, FTPIllegalReplyException, FTPException {
		check(client.logout());
	}

	/**
	 * The flag is ignored and no QUIT is sent, whereas ftp4j sends QUIT when it is true.
	 */
	public void disconnect(boolean sendQuitCommand) throws IOException, FTPIllegalReplyException, FTPException {
		client.disconnect();
	}

	private void check(boolean ok) throws FTPException {
		if (!ok) {
			throw new FTPException(client.getReplyCode(), client.getReplyString());
		}
	}
}
