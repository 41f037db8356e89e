/*
 * Keeps data sets, their ISPF statistics and JES jobs as plain files under one root folder, and
 * builds the listing rows, spool lists and job output that the FTP handlers send.
 */
package zosftp;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The z/OS side of the stand-in, kept on disk under one folder:
 *   datasets/HLQ.LIB/          a partitioned data set: a folder of members, one record per line;
 *   datasets/HLQ.LIB/.stats    its ISPF statistics, member=VV.MM CREATED CHANGED HH:MM SIZE INIT MOD ID
 *                              (a member without an entry gets statistics from its file);
 *   datasets/HLQ.SEQ.DATA      a sequential data set, one record per line;
 *   jes/JOBnnnnn/              a job: job.properties and its spool files NNN.STEPNAME.DDNAME.
 * Every data set is shown as FB 80 on volume STUB01.
 */
public class ZosStore
{
    static final Pattern DSN = Pattern.compile("[A-Z#$@][A-Z0-9#$@-]{0,7}(\\.[A-Z#$@][A-Z0-9#$@-]{0,7})*");
    static final Pattern MEMBER = Pattern.compile("[A-Z#$@][A-Z0-9#$@]{0,7}");
    static final Pattern JOBID = Pattern.compile("JOB\\d{5}");
    static final String DS_HEADER = "Volume Unit    Referred Ext Used Recfm Lrecl BlkSz Dsorg Dsname";
    static final String MEM_HEADER = " Name     VV.MM   Created       Changed      Size  Init   Mod   Id";
    static final String JOB_HEADER = "JOBNAME  JOBID    OWNER    STATUS CLASS";
    static final int LRECL = 80;

    private final File dsDir;
    private final File jesDir;

    public ZosStore(File root)
    {
	dsDir = new File(root, "datasets");
	jesDir = new File(root, "jes");
	dsDir.mkdirs();
	jesDir.mkdirs();
    }

    static boolean validDsn(String dsn)
    {
	return dsn.length() <= 44 && DSN.matcher(dsn).matches();
    }

    /** z/OS wildcards: * any characters, % one character. */
    static boolean matches(String name, String pattern)
    {
	String re = Pattern.quote(pattern).replace("*", "\\E.*\\Q").replace("%", "\\E.\\Q");
	return name.matches(re);
    }

    File file(String dsn) { return new File(dsDir, dsn); }

    File member(String pds, String mem) { return new File(file(pds), mem); }

    boolean isPds(String dsn) { return validDsn(dsn) && file(dsn).isDirectory(); }

    boolean exists(String dsn) { return validDsn(dsn) && file(dsn).exists(); }

    /** Data sets whose names start with prefix, sorted. */
    List<String> datasets(String prefix)
    {
	List<String> names = new ArrayList<>();
	String[] all = dsDir.list();
	if (all != null) {
	    Arrays.sort(all);
	    for (String n : all) {
		if (!n.startsWith(".") && n.startsWith(prefix) && n.length() > prefix.length()) names.add(n);
	    }
	}
	return names;
    }

    String datasetRow(String dsn, String shownName)
    {
	File f = file(dsn);
	long bytes = 0;
	if (f.isDirectory()) {
	    for (String m : members(dsn, "*")) bytes += member(dsn, m).length();
	} else {
	    bytes = f.length();
	}
	int used = (int) Math.max(1, (bytes + 56663) / 56664);
	return String.format("%-6s %-4s   %-10s %2d %4d  %-5s%5d %5d %-4s %s", "STUB01", "3390",
		day(f.lastModified()), 1, used, "FB", LRECL, 27920, f.isDirectory() ? "PO" : "PS", shownName);
    }

    List<String> members(String pds, String pattern)
    {
	List<String> names = new ArrayList<>();
	String[] all = file(pds).list();
	if (all != null) {
	    Arrays.sort(all);
	    for (String n : all) {
		if (MEMBER.matcher(n).matches() && matches(n, pattern)) names.add(n);
	    }
	}
	return names;
    }

    String memberRow(String pds, String mem) throws IOException
    {
	String[] w = stats(pds, mem);
	return String.format("%-8s  %s %s %s %s %5d %5d %5d %-8s", mem, w[0], w[1], w[2], w[3],
		Integer.parseInt(w[4]), Integer.parseInt(w[5]), Integer.parseInt(w[6]), w[7]);
    }

    /** VV.MM, created, changed date, changed time, size, init, mod, id. */
    private String[] stats(String pds, String mem) throws IOException
    {
	String s = loadStats(pds).getProperty(mem);
	if (s != null && s.trim().split("\\s+").length == 8) return s.trim().split("\\s+");
	File f = member(pds, mem);
	String lines = Integer.toString(read(f).size());
	String id = pds.split("\\.")[0];
	return new String[] {"01.00", day(f.lastModified()), day(f.lastModified()), time(f.lastModified()), lines, lines, "0", id};
    }

    private Properties loadStats(String pds) throws IOException
    {
	Properties p = new Properties();
	File f = new File(file(pds), ".stats");
	if (f.exists()) {
	    try (FileInputStream in = new FileInputStream(f)) { p.load(in); }
	}
	return p;
    }

    private void saveStats(String pds, Properties p) throws IOException
    {
	try (FileOutputStream out = new FileOutputStream(new File(file(pds), ".stats"))) { p.store(out, null); }
    }

    /** Replaces a member; with ispfstats its statistics are created or moved on a level. */
    synchronized void storeMember(String pds, String mem, List<String> recs, boolean ispfstats, String user) throws IOException
    {
	boolean existed = member(pds, mem).exists();
	String[] old = existed ? stats(pds, mem) : null;
	write(member(pds, mem), recs);
	Properties p = loadStats(pds);
	if (ispfstats) {
	    long now = System.currentTimeMillis();
	    String vvmm = "01.00", created = day(now), init = Integer.toString(recs.size()), mod = "0";
	    if (old != null) {
		String[] v = old[0].split("\\.");
		vvmm = String.format("%s.%02d", v[0], (Integer.parseInt(v[1]) + 1) % 100);
		created = old[1];
		init = old[5];
		mod = old[6];
	    }
	    p.setProperty(mem, String.join(" ", vvmm, created, day(now), time(now), Integer.toString(recs.size()), init, mod, user));
	} else {
	    p.remove(mem);
	}
	saveStats(pds, p);
    }

    synchronized boolean deleteMember(String pds, String mem) throws IOException
    {
	if (!member(pds, mem).delete()) return false;
	Properties p = loadStats(pds);
	p.remove(mem);
	saveStats(pds, p);
	return true;
    }

    synchronized boolean deleteDataset(String dsn)
    {
	File f = file(dsn);
	File[] inner = f.listFiles();
	if (inner != null) for (File m : inner) m.delete();
	return f.delete();
    }

    static List<String> read(File f) throws IOException
    {
	return Files.readAllLines(f.toPath(), StandardCharsets.ISO_8859_1);
    }

    static void write(File f, List<String> recs) throws IOException
    {
	Files.write(f.toPath(), recs, StandardCharsets.ISO_8859_1);
    }

    static String day(long t) { return new SimpleDateFormat("yyyy/MM/dd").format(new Date(t)); }

    static String time(long t) { return new SimpleDateFormat("HH:mm").format(new Date(t)); }

    // ------------------------------------------------------------------ JES

    private static final Pattern JOBCARD = Pattern.compile("^//([A-Z#$@][A-Z0-9#$@]{0,7})\\s+JOB\\b");
    private static final Pattern CLASS = Pattern.compile("\\bCLASS=([A-Z0-9])");
    private static final Pattern EXEC = Pattern.compile("^//(\\S+)\\s+EXEC\\s+(?:PGM=)?([A-Z0-9#$@]+)");
    private static final Pattern DD = Pattern.compile("^//(\\S+)\\s+DD\\s+(.*)");

    File jobDir(String jobid) { return new File(jesDir, jobid); }

    Properties job(String jobid) throws IOException
    {
	File f = new File(jobDir(jobid), "job.properties");
	if (!JOBID.matcher(jobid).matches() || !f.exists()) return null;
	Properties p = new Properties();
	try (FileInputStream in = new FileInputStream(f)) { p.load(in); }
	return p;
    }

    /** Job ids whose owner and job name match the filters, in order. */
    List<String> jobs(String owner, String jobname) throws IOException
    {
	List<String> ids = new ArrayList<>();
	String[] all = jesDir.list();
	if (all != null) {
	    Arrays.sort(all);
	    for (String id : all) {
		Properties p = job(id);
		if (p != null && matches(p.getProperty("OWNER"), owner) && matches(p.getProperty("JOBNAME"), jobname)) ids.add(id);
	    }
	}
	return ids;
    }

    File[] spool(String jobid)
    {
	File[] files = jobDir(jobid).listFiles((d, n) -> n.matches("\\d{3}\\..*"));
	if (files == null) return new File[0];
	Arrays.sort(files);
	return files;
    }

    String jobRow(String jobid, boolean withCount) throws IOException
    {
	Properties p = job(jobid);
	// The status column is always OUTPUT, since a job here is complete as soon as submit returns,
	// whereas JES also lists jobs still waiting or running.
	String row = String.format("%-8s %-8s %-8s %-6s %-6s %s", p.getProperty("JOBNAME"), jobid,
		p.getProperty("OWNER"), "OUTPUT", p.getProperty("CLASS"), p.getProperty("RC"));
	return withCount ? row + " " + spool(jobid).length + " spool files" : row;
    }

    List<String> spoolList(String jobid) throws IOException
    {
	List<String> out = new ArrayList<>();
	out.add(JOB_HEADER);
	out.add(jobRow(jobid, false));
	out.add("--------");
	out.add("         ID  STEPNAME PROCSTEP C DDNAME   BYTE-COUNT");
	String cls = job(jobid).getProperty("CLASS");
	File[] files = spool(jobid);
	for (File f : files) {
	    String[] n = f.getName().split("\\.");
	    out.add(String.format("         %s %-8s N/A      %s %-8s %10d", n[0], n[1], cls, n[2], f.length()));
	}
	out.add(files.length + " spool files");
	return out;
    }

    synchronized void purge(String jobid)
    {
	for (File f : jobDir(jobid).listFiles()) f.delete();
	jobDir(jobid).delete();
    }

    /**
     * Queues a job: a new job id, and spool output made from its JCL (JESMSGLG, JESJCL, JESYSMSG
     * and one file per SYSOUT DD). IEBGENER copies in-stream SYSUT1 to SYSUT2; other programs are
     * not run. Returns null when the first statement is not a JOB statement.
     */
    synchronized String submit(String owner, List<String> jcl) throws IOException
    {
	Matcher card = jcl.isEmpty() ? null : JOBCARD.matcher(jcl.get(0).toUpperCase(Locale.ROOT));
	if (card == null || !card.find()) return null;
	String name = card.group(1);
	Matcher c = CLASS.matcher(jcl.get(0).toUpperCase(Locale.ROOT));
	String cls = c.find() ? c.group(1) : "A";

	List<String> jesjcl = new ArrayList<>();
	Map<String, String> programs = new LinkedHashMap<>();
	Map<String, List<String>> instream = new LinkedHashMap<>();
	List<String[]> sysouts = new ArrayList<>();
	List<String> data = null;
	String step = "";
	int stmt = 0;
	for (String line : jcl) {
	    if (data != null) {
		if (!line.startsWith("//") && !line.startsWith("/*")) { data.add(line); continue; }
		data = null;
		if (line.startsWith("/*")) continue;
	    }
	    String up = line.toUpperCase(Locale.ROOT);
	    if (!up.startsWith("//") || up.startsWith("//*")) continue;
	    jesjcl.add(String.format("%10d %s", ++stmt, line));
	    Matcher e = EXEC.matcher(up);
	    Matcher d = DD.matcher(up);
	    if (e.find()) {
		step = e.group(1);
		programs.put(step, e.group(2));
	    } else if (d.find()) {
		String ops = d.group(2);
		if (ops.startsWith("*") || ops.startsWith("DATA")) instream.put(step + "." + d.group(1), data = new ArrayList<>());
		if (ops.contains("SYSOUT=")) sysouts.add(new String[] {step, d.group(1)});
	    }
	}

	File counter = new File(jesDir, ".counter");
	int n = counter.exists() ? Integer.parseInt(read(counter).get(0).trim()) + 1 : 1;
	write(counter, List.of(Integer.toString(n)));
	String id = String.format("JOB%05d", n);
	// Any job with at least one EXEC step gets RC=0000, and each of its steps COND CODE 0000,
	// because no program is really run. Under JES these report the codes the steps actually
	// returned.
	String rc = programs.isEmpty() ? "(JCL error)" : "RC=0000";
	File dir = jobDir(id);
	dir.mkdirs();

	long now = System.currentTimeMillis();
	String t = new SimpleDateFormat("HH.mm.ss").format(new Date(now)) + " " + id + " ";
	List<String> log = new ArrayList<>();
	log.add(t + "---- " + new SimpleDateFormat("EEEE, dd MMM yyyy", Locale.US).format(new Date(now)).toUpperCase(Locale.US) + " ----");
	log.add(t + " $HASP373 " + String.format("%-8s", name) + " STARTED - INIT 1    - CLASS " + cls + " - SYS STUB");
	List<String> sysmsg = new ArrayList<>();
	for (Map.Entry<String, String> s : programs.entrySet()) {
	    log.add(t + " -" + String.format("%-8s %-8s", s.getKey(), s.getValue()) + " RC=0000");
	    sysmsg.add("IEF142I " + name + " " + s.getKey() + " - STEP WAS EXECUTED - COND CODE 0000");
	}
	if (programs.isEmpty()) sysmsg.add("IEFC452I " + name + " - JOB NOT RUN - JCL ERROR");
	log.add(t + " $HASP395 " + String.format("%-8s", name) + " ENDED - " + rc);

	int k = 0;
	write(new File(dir, String.format("%03d.JES2.JESMSGLG", ++k)), log);
	write(new File(dir, String.format("%03d.JES2.JESJCL", ++k)), jesjcl);
	write(new File(dir, String.format("%03d.JES2.JESYSMSG", ++k)), sysmsg);
	for (String[] so : sysouts) {
	    String pgm = programs.getOrDefault(so[0], "");
	    List<String> out = List.of(pgm + " was not run by the stand-in.");
	    if (pgm.equals("IEBGENER") && so[1].equals("SYSUT2")) {
		out = instream.getOrDefault(so[0] + ".SYSUT1", List.of());
	    } else if (pgm.equals("IEBGENER") && so[1].equals("SYSPRINT")) {
		out = List.of("DATA SET UTILITY - GENERATE", "PROCESSING ENDED AT EOD");
	    }
	    write(new File(dir, String.format("%03d.%s.%s", ++k, so[0], so[1])), out);
	}

	Properties p = new Properties();
	p.setProperty("JOBNAME", name);
	p.setProperty("OWNER", owner);
	p.setProperty("CLASS", cls);
	p.setProperty("RC", rc);
	try (FileOutputStream out = new FileOutputStream(new File(dir, "job.properties"))) { p.store(out, null); }
	return id;
    }
}
