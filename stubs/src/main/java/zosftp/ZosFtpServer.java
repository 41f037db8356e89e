/*
 * Answers the z/OS FTP dialogue on top of Apache FtpServer. start registers a handler for each
 * z/OS verb. Each handler gets or creates the per-session State kept as a session attribute, so
 * CWD, SITE and TYPE shape later commands. Data commands resolve names through target and
 * ZosStore, then answer through open, refuse or send. An ftplet logs each request line for
 * commands().
 */
package zosftp;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

import org.apache.ftpserver.DataConnectionConfigurationFactory;
import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.command.Command;
import org.apache.ftpserver.command.CommandFactoryFactory;
import org.apache.ftpserver.ftplet.DataConnection;
import org.apache.ftpserver.ftplet.DataType;
import org.apache.ftpserver.ftplet.FtpReply;
import org.apache.ftpserver.ftplet.UserManager;
import org.apache.ftpserver.impl.FtpIoSession;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.ssl.SslConfiguration;
import org.apache.ftpserver.ssl.SslConfigurationFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;

/**
 * Stand-in for the z/OS FTP server (z/OS Communications Server FTP, JESINTERFACELEVEL 2) that
 * melleRo.ClientFTP talks to for every remote and JES job, so tests and tries run without a
 * mainframe. Apache FtpServer keeps login, AUTH TLS / PBSZ / PROT and PASV; the z/OS dialogue
 * (CWD into data sets, SITE FILETYPE=SEQ|JES, STAT, TYPE, LIST/NLST/RETR/STOR/DELE) is answered
 * here over the folder described in ZosStore, with the reply texts and listing columns of z/OS.
 * It listens on 127.0.0.1 only; explicit TLS (TLS 1.2) is on when a JKS key store is given.
 *
 *   java zosftp.ZosFtpServer FOLDER PORT USER PASSWORD [KEYSTORE.jks [STOREPASS]]
 */
public class ZosFtpServer
{
    private static final Charset EBCDIC = Charset.forName("Cp037");
    private static final String STATE = "zosftp.state";

    private final ZosStore store;
    private final File folder;
    private final String user;
    private final String password;
    private final File keystore;
    private final String storepass;
    private int port;
    private FtpServer server;
    private final List<String> commands = java.util.Collections.synchronizedList(new ArrayList<>());

    /** What CWD, SITE and TYPE leave behind for the next commands of a session. */
    static final class State
    {
	String prefix;          // working prefix, e.g. "USER1." ("" for none)
	String pds;             // working PDS, or null
	boolean jes;            // SITE FILETYPE=JES
	boolean ispfstats;
	char type = 'A';        // A, E or I
	String jesOwner;
	String jesJobName;
    }

    /** A reply whose every line but the last is "ddd-text", as z/OS sends them. */
    static final class Reply implements FtpReply
    {
	private final int code;
	private final String[] lines;
	private final long sent = System.currentTimeMillis();

	Reply(int code, String... lines) { this.code = code; this.lines = lines; }
	public int getCode() { return code; }
	public String getMessage() { return String.join("\n", lines); }
	public long getSentTime() { return sent; }
	public boolean isPositive() { return code < 400; }
	public String toString()
	{
	    StringBuilder sb = new StringBuilder();
	    for (int i = 0; i < lines.length; i++) {
		sb.append(code).append(i < lines.length - 1 ? "-" : " ").append(lines[i]).append("\r\n");
	    }
	    return sb.toString();
	}
    }

    public ZosFtpServer(File folder, int port, String user, String password, File keystore, String storepass)
    {
	this.folder = folder;
	this.store = new ZosStore(folder);
	this.port = port;
	this.user = user;
	this.password = password;
	this.keystore = keystore;
	this.storepass = storepass == null ? "storepass" : storepass;
    }

    public int getPort() { return port; }

    /** The command lines received so far, in order (PASS arguments left out). */
    public List<String> commands()
    {
	synchronized (commands) { return new ArrayList<>(commands); }
    }

    public void start() throws Exception
    {
	if (port == 0) {
	    try (ServerSocket s = new ServerSocket(0)) { port = s.getLocalPort(); }
	}
	ListenerFactory lf = new ListenerFactory();
	lf.setServerAddress("127.0.0.1");
	lf.setPort(port);
	lf.setIdleTimeout(3600);
	DataConnectionConfigurationFactory dcf = new DataConnectionConfigurationFactory();
	dcf.setPassiveAddress("127.0.0.1");
	dcf.setActiveEnabled(false);
	if (keystore != null) {
	    // as ClientFTP sets it: no extended master secret, so data connections resume the control
	    // session (the JDK refuses the resumption otherwise); read when JSSE first loads
	    System.setProperty("jdk.tls.useExtendedMasterSecret", "false");
	    SslConfigurationFactory sf = new SslConfigurationFactory();
	    sf.setKeystoreFile(keystore);
	    sf.setKeystoreType("JKS");
	    sf.setKeystorePassword(storepass);
	    sf.setKeyPassword(storepass);
	    sf.setSslProtocol(new String[] {"TLSv1.2"});
	    SslConfiguration ssl = sf.createSslConfiguration();
	    lf.setSslConfiguration(ssl);
	    lf.setImplicitSsl(false);
	    dcf.setSslConfiguration(ssl);
	}
	lf.setDataConnectionConfiguration(dcf.createDataConnectionConfiguration());

	UserManager um = new PropertiesUserManagerFactory().createUserManager();
	for (String name : new HashSet<>(List.of(user, user.toUpperCase(Locale.ROOT), user.toLowerCase(Locale.ROOT)))) {
	    BaseUser u = new BaseUser();     // z/OS takes the user id in either case
	    u.setName(name);
	    u.setPassword(password);
	    u.setHomeDirectory(folder.getAbsolutePath());
	    u.setAuthorities(List.of(new WritePermission()));
	    um.save(u);
	}

	CommandFactoryFactory cf = new CommandFactoryFactory();
	// Every verb in this list gets a 502 reply here, so a client must use PASV. The z/OS FTP
	// server carries out several of these, such as PORT for active data connections, MKD for
	// creating a data set and RNFR/RNTO for renames.
	for (String verb : new String[] {"APPE", "MDTM", "MFMT", "MKD", "MLSD", "MLST", "RMD", "RNFR", "RNTO",
		"SIZE", "STOU", "REST", "XCUP", "XCWD", "XMKD", "XPWD", "XRMD", "PORT", "EPRT", "EPSV"}) {
	    cf.addCommand(verb, (s, c, r) -> s.write(new Reply(502, "Command not implemented: " + verb)));
	}
	cf.addCommand("CWD", (s, c, r) -> cwd(s, arg(r.getArgument())));
	cf.addCommand("CDUP", (s, c, r) -> cwd(s, ".."));
	cf.addCommand("PWD", (s, c, r) -> pwd(s));
	cf.addCommand("SITE", (s, c, r) -> site(s, arg(r.getArgument())));
	cf.addCommand("STAT", (s, c, r) -> stat(s));
	cf.addCommand("TYPE", (s, c, r) -> type(s, arg(r.getArgument())));
	cf.addCommand("SYST", (s, c, r) -> s.write(new Reply(215, "MVS is the operating system of this server. FTP Server is running on z/OS.")));
	Command list = (s, c, r) -> list(s, arg(r.getArgument()), r.getCommand().equals("NLST"));
	cf.addCommand("LIST", list);
	cf.addCommand("NLST", list);
	cf.addCommand("RETR", (s, c, r) -> retr(s, arg(r.getArgument())));
	cf.addCommand("STOR", (s, c, r) -> stor(s, arg(r.getArgument())));
	cf.addCommand("DELE", (s, c, r) -> dele(s, arg(r.getArgument())));

	FtpServerFactory sf = new FtpServerFactory();
	sf.addListener("default", lf.createListener());
	sf.setUserManager(um);
	sf.setCommandFactory(cf.createCommandFactory());
	sf.setFtplets(new java.util.HashMap<>(java.util.Map.of("log", new org.apache.ftpserver.ftplet.DefaultFtplet() {
	    @Override
	    public org.apache.ftpserver.ftplet.FtpletResult beforeCommand(org.apache.ftpserver.ftplet.FtpSession session,
		    org.apache.ftpserver.ftplet.FtpRequest request) {
		commands.add(request.getCommand().equals("PASS") ? "PASS" : request.getRequestLine());
		return org.apache.ftpserver.ftplet.FtpletResult.DEFAULT;
	    }
	})));
	server = sf.createServer();
	server.start();
    }

    public void stop()
    {
	if (server != null) server.stop();
    }

    private static String arg(String a) { return a == null ? "" : a.trim(); }

    private State state(FtpIoSession s)
    {
	State st = (State) s.getAttribute(STATE);
	if (st == null) {
	    st = new State();
	    String id = userid(s);
	    st.prefix = id + ".";
	    st.jesOwner = id;
	    st.jesJobName = id + "*";
	    s.setAttribute(STATE, st);
	}
	return st;
    }

    private static String userid(FtpIoSession s) { return s.getUser().getName().toUpperCase(Locale.ROOT); }

    private static String base(State st) { return st.pds != null ? st.pds + "." : st.prefix; }

    private String jesFilter(State st)
    {
	return "JESJOBNAME=" + st.jesJobName + ", JESSTATUS=ALL and JESOWNER=" + st.jesOwner;
    }

    // ------------------------------------------------------------------ control commands

    private void cwd(FtpIoSession s, String a)
    {
	State st = state(s);
	// A path starting with "/" only gets the 250 text here, and State keeps its data-set prefix or
	// PDS, so later commands still act on data sets. z/OS instead switches the session to its UNIX
	// file system.
	if (a.startsWith("/")) {
	    s.write(new Reply(250, "HFS directory " + a + " is the current working directory"));
	    return;
	}
	String name;
	if (a.equals("..")) {
	    String b = base(st);
	    int dot = b.lastIndexOf('.', b.length() - 2);
	    name = dot < 0 ? "" : b.substring(0, dot + 1);
	} else if (a.startsWith("'")) {
	    name = a.replace("'", "").toUpperCase(Locale.ROOT);
	} else {
	    name = base(st) + a.toUpperCase(Locale.ROOT);
	}
	String dsn = name.endsWith(".") ? name.substring(0, name.length() - 1) : name;
	if (!dsn.isEmpty() && !ZosStore.validDsn(dsn)) {
	    s.write(new Reply(501, "Invalid data set name \"" + name + "\". Use MVS Dsname conventions."));
	    return;
	}
	if (!name.endsWith(".") && store.isPds(dsn)) {
	    st.pds = dsn;
	    s.write(new Reply(250, "The working directory \"" + dsn + "\" is a partitioned data set"));
	} else {
	    st.pds = null;
	    st.prefix = dsn.isEmpty() ? "" : dsn + ".";
	    s.write(new Reply(250, "\"" + st.prefix + "\" is the working directory name prefix."));
	}
    }

    private void pwd(FtpIoSession s)
    {
	State st = state(s);
	if (st.pds != null) s.write(new Reply(257, "\"'" + st.pds + "'\" partitioned data set is working directory."));
	else s.write(new Reply(257, "\"'" + st.prefix + "'\" is working directory."));
    }

    private void site(FtpIoSession s, String a)
    {
	State st = state(s);
	for (String p : a.toUpperCase(Locale.ROOT).split("\\s+")) {
	    if (p.equals("FILETYPE=JES")) st.jes = true;
	    else if (p.equals("FILETYPE=SEQ")) st.jes = false;
	    else if (p.equals("ISPFSTATS")) st.ispfstats = true;
	    else if (p.equals("NOISPFSTATS")) st.ispfstats = false;
	    else if (p.startsWith("JESJOBNAME=")) st.jesJobName = p.substring(11);
	    else if (p.startsWith("JESOWNER=")) st.jesOwner = p.substring(9);
	}
	s.write(new Reply(200, "SITE command was accepted"));
    }

    private void stat(FtpIoSession s)
    {
	State st = state(s);
	s.write(new Reply(211,
		"Server FTP talking to host 127.0.0.1, port " + port,
		"User: " + userid(s) + "  Working directory: " + (st.pds != null ? st.pds : st.prefix),
		"The control connection has transferred " + s.getReadBytes() + " bytes",
		"JESINTERFACELEVEL is 2",
		st.jes ? "FileType JES (Remote Job Entry)." : "FileType SEQ (Sequential - default).",
		"ISPFSTATS is " + (st.ispfstats ? "TRUE" : "FALSE"),
		"*** end of status ***"));
    }

    private void type(FtpIoSession s, String a)
    {
	String t = a.toUpperCase(Locale.ROOT).replaceAll("\\s+", " ");
	State st = state(s);
	if (t.matches("A( [NTC])?")) {
	    st.type = 'A';
	    s.write(new Reply(200, "Representation type is Ascii NonPrint"));
	} else if (t.matches("E( N)?")) {
	    st.type = 'E';
	    s.write(new Reply(200, "Representation type is Ebcdic NonPrint"));
	} else if (t.matches("I|L 8")) {
	    st.type = 'I';
	    s.write(new Reply(200, "Representation type is Image"));
	} else {
	    s.write(new Reply(504, "Type " + a + " is not supported"));
	}
    }

    // ------------------------------------------------------------------ data commands

    /** Data set (and member) an argument names: 'DSN', 'DSN(MEM)', a member, or a relative name. */
    private String[] target(State st, String a)
    {
	boolean quoted = a.startsWith("'");
	String n = a.replace("'", "").toUpperCase(Locale.ROOT);
	String mem = null;
	int p = n.indexOf('(');
	if (p > 0 && n.endsWith(")")) {
	    mem = n.substring(p + 1, n.length() - 1);
	    n = n.substring(0, p);
	}
	if (!quoted && st.pds != null && mem == null && !n.contains(".")) {
	    mem = n;
	    n = st.pds;
	} else if (!quoted) {
	    n = base(st) + n;
	}
	if (!ZosStore.validDsn(n) || (mem != null && !ZosStore.MEMBER.matcher(mem).matches())) return null;
	return new String[] {n, mem};
    }

    private void list(FtpIoSession s, String a, boolean names) throws IOException
    {
	State st = state(s);
	List<String> out = new ArrayList<>();
	String none;
	if (st.jes) {
	    none = "No jobs found for " + jesFilter(st);
	    String id = a.toUpperCase(Locale.ROOT);
	    if (id.isEmpty() || id.equals("*")) {
		List<String> ids = store.jobs(st.jesOwner, st.jesJobName);
		if (!ids.isEmpty() && !names) out.add(ZosStore.JOB_HEADER);
		for (String j : ids) out.add(names ? j : store.jobRow(j, true));
	    } else if (store.job(id) != null && store.jobs(st.jesOwner, st.jesJobName).contains(id)) {
		out.addAll(store.spoolList(id));
	    } else {
		none = "Jobid " + id + " not found for " + jesFilter(st);
	    }
	} else if (st.pds != null && !a.startsWith("'")) {
	    none = "No members found.";
	    List<String> mems = store.members(st.pds, a.isEmpty() ? "*" : a.toUpperCase(Locale.ROOT));
	    if (!mems.isEmpty() && !names) out.add(ZosStore.MEM_HEADER);
	    for (String m : mems) out.add(names ? m : store.memberRow(st.pds, m));
	} else {
	    none = "No data sets found.";
	    if (a.startsWith("'")) {
		String dsn = a.replace("'", "").toUpperCase(Locale.ROOT);
		if (store.exists(dsn)) out.add(names ? dsn : store.datasetRow(dsn, dsn));
	    } else {
		String pattern = st.prefix + (a.isEmpty() ? "*" : a.toUpperCase(Locale.ROOT));
		for (String dsn : store.datasets(st.prefix)) {
		    String rel = dsn.substring(st.prefix.length());
		    if (ZosStore.matches(dsn, pattern)) out.add(names ? rel : store.datasetRow(dsn, rel));
		}
	    }
	    if (!out.isEmpty() && !names) out.add(0, ZosStore.DS_HEADER);
	}
	if (out.isEmpty()) {
	    refuse(s, none);
	    return;
	}
	send(s, "List started OK", text(out), new Reply(250, "List completed successfully."));
    }

    private void retr(FtpIoSession s, String a) throws IOException
    {
	State st = state(s);
	if (st.jes) {
	    String[] p = a.toUpperCase(Locale.ROOT).split("\\.");
	    if (p.length != 2 || !p[1].matches("\\d+") || store.job(p[0]) == null) {
		refuse(s, "Jobid " + p[0] + " not found for " + jesFilter(st));
		return;
	    }
	    int n = Integer.parseInt(p[1]);
	    File[] spool = store.spool(p[0]);
	    if (n < 1 || n > spool.length) {
		refuse(s, "Spool file " + n + " not found for " + p[0]);
		return;
	    }
	    send(s, "Sending data set " + userid(s) + "." + p[0] + "." + spool[n - 1].getName(),
		    text(ZosStore.read(spool[n - 1])), new Reply(250, "Transfer completed successfully."));
	    return;
	}
	String[] t = target(st, a);
	File f = t == null ? null : t[1] == null ? store.file(t[0]) : store.member(t[0], t[1]);
	if (f == null || !f.isFile()) {
	    refuse(s, "Data set " + (t == null ? a : t[1] == null ? t[0] : t[0] + "(" + t[1] + ")") + " not found.");
	    return;
	}
	send(s, "Sending data set " + t[0] + (t[1] == null ? "" : "(" + t[1] + ")"), encode(ZosStore.read(f), st.type),
		new Reply(250, "Transfer completed successfully."));
    }

    private void stor(FtpIoSession s, String a) throws IOException
    {
	State st = state(s);
	String[] t = st.jes ? null : target(st, a);
	String problem = null;
	if (!st.jes) {
	    if (t == null) problem = "Invalid data set name " + a + ".";
	    else if (t[1] != null && !store.isPds(t[0])) problem = "Data set " + t[0] + " is not a partitioned data set.";
	    else if (t[1] == null && store.isPds(t[0])) problem = "Data set " + t[0] + " is a PDS; a member name is required.";
	}
	if (problem != null) {
	    refuse(s, problem);
	    return;
	}
	DataConnection dc = open(s, new Reply(125, st.jes ? "Sending Job to JES internal reader FIXrecfm 80"
		: "Storing data set " + t[0] + (t[1] == null ? "" : "(" + t[1] + ")")));
	if (dc == null) return;
	ByteArrayOutputStream buf = new ByteArrayOutputStream();
	try {
	    s.setDataType(DataType.BINARY);
	    dc.transferFromClient(s.getFtpletSession(), buf);
	} finally {
	    s.getDataConnection().closeDataConnection();
	}
	List<String> recs = decode(buf.toByteArray(), st.type);
	boolean truncated = false;
	for (int i = 0; i < recs.size(); i++) {
	    if (recs.get(i).length() > ZosStore.LRECL) {
		recs.set(i, recs.get(i).substring(0, ZosStore.LRECL));
		truncated = true;
	    }
	}
	if (st.jes) {
	    // submit writes the whole spool output before the 250 is sent, so a job is never seen
	    // waiting or running, as it can be under JES.
	    String id = store.submit(userid(s), recs);
	    if (id == null) s.write(new Reply(550, "Job not submitted: the first statement is not a JOB statement."));
	    else s.write(new Reply(250, "It is known to JES as " + id, "Transfer completed successfully."));
	    return;
	}
	if (t[1] != null) store.storeMember(t[0], t[1], recs, st.ispfstats, userid(s));
	else ZosStore.write(store.file(t[0]), recs);
	s.write(new Reply(250, truncated ? "Transfer completed (data was truncated)" : "Transfer completed successfully."));
    }

    private void dele(FtpIoSession s, String a) throws IOException
    {
	State st = state(s);
	if (st.jes) {
	    String id = a.toUpperCase(Locale.ROOT);
	    if (store.job(id) != null && store.jobs(st.jesOwner, st.jesJobName).contains(id)) {
		store.purge(id);
		s.write(new Reply(250, "Cancel successful"));
	    } else {
		s.write(new Reply(550, "Jobid " + id + " not found for " + jesFilter(st)));
	    }
	    return;
	}
	String[] t = target(st, a);
	String name = t == null ? a : t[1] == null ? t[0] : t[0] + "(" + t[1] + ")";
	boolean done = t != null && (t[1] == null ? store.exists(t[0]) && store.deleteDataset(t[0])
		: store.isPds(t[0]) && store.deleteMember(t[0], t[1]));
	if (done) s.write(new Reply(250, name + " deleted."));
	else s.write(new Reply(550, "DELE fails: " + name + " does not exist."));
    }

    // ------------------------------------------------------------------ data connection

    /** Sends the preliminary reply, then accepts the data connection (with PROT P, its TLS handshake). */
    private DataConnection open(FtpIoSession s, Reply first)
    {
	s.write(first);
	try {
	    return s.getDataConnection().openConnection();
	} catch (Exception ex) {
	    s.write(new Reply(425, "Can't open data connection."));
	    s.getDataConnection().closeDataConnection();
	    return null;
	}
    }

    /** The 550, then the data connection is still taken and closed, so a client that connects first sees the reply. */
    private void refuse(FtpIoSession s, String msg)
    {
	s.write(new Reply(550, msg));
	try {
	    s.getDataConnection().openConnection();
	} catch (Exception ex) {
	    // the 550 is the answer either way
	}
	s.getDataConnection().closeDataConnection();
    }

    private void send(FtpIoSession s, String first, byte[] data, Reply last) throws IOException
    {
	DataConnection dc = open(s, new Reply(125, first));
	if (dc == null) return;
	try {
	    s.setDataType(DataType.BINARY);
	    dc.transferToClient(s.getFtpletSession(), new ByteArrayInputStream(data));
	} finally {
	    s.getDataConnection().closeDataConnection();
	}
	s.write(last);
    }

    private static byte[] text(List<String> lines)
    {
	return encode(lines, 'A');
    }

    /** Records as sent: A lines ending CRLF, E Cp037 lines ending x'15', I Cp037 fixed 80. */
    private static byte[] encode(List<String> recs, char type)
    {
	ByteArrayOutputStream out = new ByteArrayOutputStream();
	for (String r : recs) {
	    String rec = r.replaceAll("\\s+$", "");
	    if (type == 'A') {
		out.writeBytes((rec + "\r\n").getBytes(StandardCharsets.ISO_8859_1));
	    } else if (type == 'E') {
		out.writeBytes(rec.getBytes(EBCDIC));
		out.write(0x15);
	    } else {
		out.writeBytes(String.format("%-80.80s", rec).getBytes(EBCDIC));
	    }
	}
	return out.toByteArray();
    }

    private static List<String> decode(byte[] data, char type)
    {
	List<String> recs = new ArrayList<>();
	if (type == 'I') {
	    for (int i = 0; i < data.length; i += ZosStore.LRECL) {
		recs.add(new String(data, i, Math.min(ZosStore.LRECL, data.length - i), EBCDIC).replaceAll("\\s+$", ""));
	    }
	    return recs;
	}
	String all = type == 'E' ? new String(data, EBCDIC).replace('\u0085', '\n') : new String(data, StandardCharsets.ISO_8859_1);
	for (String r : all.split("\n", -1)) recs.add(r.replaceAll("[\\s\u0085]+$", ""));
	if (!recs.isEmpty() && recs.get(recs.size() - 1).isEmpty() && all.endsWith("\n")) recs.remove(recs.size() - 1);
	return recs;
    }

    public static void main(String[] args) throws Exception
    {
	if (args.length < 4) {
	    System.err.println("usage: ZosFtpServer FOLDER PORT USER PASSWORD [KEYSTORE.jks [STOREPASS]]");
	    System.exit(2);
	}
	ZosFtpServer srv = new ZosFtpServer(new File(args[0]), Integer.parseInt(args[1]), args[2], args[3],
		args.length > 4 ? new File(args[4]) : null, args.length > 5 ? args[5] : null);
	srv.start();
	System.out.println("z/OS FTP stand-in on 127.0.0.1:" + srv.getPort() + " over " + new File(args[0]).getAbsolutePath()
		+ (args.length > 4 ? " (AUTH TLS)" : ""));
    }
}
