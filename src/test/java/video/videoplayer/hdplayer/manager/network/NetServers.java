/*
 * Sets up, for the network tests, FTP, SMB and WebDAV servers on the loopback address, all serving
 * the same generated share, plus a UDP responder on port 137 that answers node-status queries with
 * one host name. start makes a temp directory, builds the media with ffmpeg, writes each server's
 * config there, creates a system user with one password for all three, and launches each server
 * through launch, which records its Process. Then it waits until every TCP port accepts
 * connections. stop closes the responder's socket, kills each recorded process tree, and removes
 * the user and the directory. config reads the ports that start picked, so it must be called after
 * start.
 */
package video.videoplayer.hdplayer.manager.network;

import java.io.File;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import video.videoplayer.hdplayer.TestApp;
import video.videoplayer.hdplayer.model.NetworkConfig;

/**
 * Real FTP (pyftpdlib), SMB (Samba's smbd on 445) and WebDAV (apache2 with mod_dav) servers on
 * 127.0.0.1, each serving one share: Top.mp4 (with an embedded English subtitle track) and
 * Movies/Clip.mp4 with Movies/Clip.srt. Also a NetBIOS node-status responder on 127.0.0.1:137
 * for the SMB scan.
 */
public final class NetServers {

    /**
     * One account name for all three servers: the system and Samba user, the FTP login and the
     * htpasswd entry.
     */
    public static final String USER = "hdnettest";
    public static final String PASS = "secret1";
    public static final String HOST = "NETTESTHOST";

    /**
     * Non-null from the moment start begins until stop ends; start uses it to run only once.
     */
    public static File dir;
    public static File share;
    /**
     * Picked by freePort during start; they stay 0 until then, and config reads them.
     */
    public static int ftpPort;
    public static int webdavPort;
    /**
     * Filled by launch, one entry per server, and emptied by stop.
     */
    private static final List<Process> processes = new ArrayList<>();
    private static DatagramSocket netbios;

    private NetServers() {
    }

    /**
     * Being synchronized, together with the dir check, makes a second call a no-op, even when two
     * test classes call it at once.
     */
    public static synchronized void start() throws Exception {
        if (dir != null) {
            return;
        }
        dir = Files.createTempDirectory("netservers").toFile();
        share = new File(dir, "share");
        // Written outside the share, so it is muxed into Top.mp4 but never served as a file of its
        // own.
        File embedded = write(new File(dir, "embedded.srt"), "1\n00:00:00,000 --> 00:00:04,000\nInside\n");
        // A 4-second test pattern with the subtitle as a mov_text track tagged "eng"; the test
        // expects the "00:04" duration, the "eng" track and the cue "Inside".
        TestApp.ffmpeg("-f", "lavfi", "-i", "testsrc=size=160x120:rate=10", "-i", embedded.getPath(), "-t", "4", "-c:v", "mpeg4",
                "-c:s", "mov_text", "-metadata:s:s:0", "language=eng", new File(share, "Top.mp4").getPath());
        // A 1-second clip, paired with Clip.srt so that the subtitle download finds its sibling
        // file.
        TestApp.ffmpeg("-f", "lavfi", "-i", "testsrc=size=160x120:rate=10", "-t", "1", "-c:v", "mpeg4",
                new File(share, "Movies/Clip.mp4").getPath());
        write(new File(share, "Movies/Clip.srt"), "1\n00:00:00,000 --> 00:00:01,000\nHello\n");
        // a+rX grants everyone read on files and traverse on directories, so servers running as
        // other users, such as www-data, can serve the tree.
        exec("chmod", "-R", "a+rX", dir.getPath());

        // SMB
        for (String d : new String[] {"private", "lock", "state", "cache", "pid", "ncalrpc"}) {
            new File(dir, d).mkdirs();
        }
        String t = dir.getPath();
        // smbd listens on loopback only, on 445. NetBIOS is disabled here because the node-status
        // answers come from this class's own responder. The share is read-only and limited to
        // USER.
        File smbConf = write(new File(dir, "smb.conf"), "[global]\n interfaces = 127.0.0.1/8\n bind interfaces only = yes\n"
                + " smb ports = 445\n disable netbios = yes\n private dir = " + t + "/private\n lock directory = " + t + "/lock\n"
                + " state directory = " + t + "/state\n cache directory = " + t + "/cache\n pid directory = " + t + "/pid\n"
                + " ncalrpc dir = " + t + "/ncalrpc\n passdb backend = tdbsam:" + t + "/private/passdb.tdb\n"
                + " log file = " + t + "/smbd.log\n load printers = no\n printcap name = /dev/null\n disable spoolss = yes\n"
                + "[share]\n path = " + share + "\n read only = yes\n valid users = " + USER + "\n");
        // -M skips the home directory. Samba's passdb entry maps onto this system account.
        exec("useradd", "-M", USER);
        // With -s, smbpasswd reads the new password and its confirmation from stdin, one per line.
        Process p = new ProcessBuilder("smbpasswd", "-c", smbConf.getPath(), "-s", "-a", USER).redirectErrorStream(true).start();
        // Closing the stream gives smbpasswd end of input after both lines.
        try (OutputStream in = p.getOutputStream()) {
            in.write((PASS + "\n" + PASS + "\n").getBytes(StandardCharsets.UTF_8));
        }
        // Waits so that the user is in the passdb before smbd starts.
        p.waitFor();
        // --foreground keeps smbd as the launched process, so stop can destroy it and wait for it.
        launch("smbd", "--foreground", "--no-process-group", "-s", smbConf.getPath());

        // FTP
        ftpPort = freePort();
        // The share is the FTP root, which is why config uses "/" as the FTP path.
        launch("/usr/bin/python3", "-m", "pyftpdlib", "-i", "127.0.0.1", "-p", String.valueOf(ftpPort), "-d", share.getPath(),
                "-u", USER, "-P", PASS);

        // WebDAV
        webdavPort = freePort();
        // The DAV lock database lives here, owned by www-data, because apache's workers run as
        // that user and write to it.
        File lock = new File(dir, "davlock");
        new File(dir, "run").mkdirs();
        lock.mkdirs();
        exec("chown", "www-data:www-data", lock.getPath());
        // -c creates the file anew and -b takes the password from the arguments.
        exec("htpasswd", "-bc", t + "/htpasswd", USER, PASS);
        // World-readable so the www-data workers can check logins against it.
        exec("chmod", "644", t + "/htpasswd");
        StringBuilder conf = new StringBuilder("ServerRoot " + t + "\nServerName 127.0.0.1\nListen 127.0.0.1:" + webdavPort
                + "\nPidFile " + t + "/apache.pid\nErrorLog " + t + "/apache.log\nDefaultRuntimeDir " + t + "/run\n"
                + "User www-data\nGroup www-data\nTypesConfig /etc/mime.types\n");
        // Each name expands to one LoadModule line, e.g. "dav_fs" becomes "LoadModule
        // dav_fs_module /usr/lib/apache2/modules/mod_dav_fs.so".
        for (String m : new String[] {"mpm_event", "authz_core", "authz_user", "authn_core", "authn_file", "auth_basic", "dav",
                "dav_fs", "alias", "mime"}) {
            conf.append("LoadModule ").append(m).append("_module /usr/lib/apache2/modules/mod_").append(m).append(".so\n");
        }
        // Maps /webdav onto the share, matching config's "/webdav/" path, with Basic auth against
        // the htpasswd file.
        conf.append("DavLockDB ").append(lock).append("/lockdb\nAlias /webdav ").append(share).append("\n<Directory ").append(share)
                .append(">\n Dav On\n AuthType Basic\n AuthName webdav\n AuthUserFile ").append(t)
                .append("/htpasswd\n Require valid-user\n</Directory>\n");
        // -DFOREGROUND keeps apache2 attached, so its Process stays the server that stop destroys.
        launch("apache2", "-f", write(new File(dir, "apache.conf"), conf.toString()).getPath(), "-DFOREGROUND");

        // NetBIOS node status (type 0x21) responder: one name.
        netbios = new DatagramSocket(new InetSocketAddress("127.0.0.1", 137));
        // A daemon thread, so it never keeps the JVM alive after the tests end.
        Thread responder = new Thread(NetServers::answerNodeStatus, "netbios");
        responder.setDaemon(true);
        responder.start();

        // Each wait gives up with an exception if its port does not answer, pointing at dir, where
        // the servers' .out logs are.
        waitPort(445);
        waitPort(ftpPort);
        waitPort(webdavPort);
    }

    public static synchronized void stop() {
        // Closing the socket makes the blocked receive throw, and the responder then returns
        // because the socket is null or closed.
        if (netbios != null) {
            netbios.close();
            netbios = null;
        }
        for (Process p : processes) {
            // The children go first, such as smbd's and apache's workers, which destroying the
            // parent alone could leave running.
            p.descendants().forEach(ProcessHandle::destroy);
            p.destroy();
            try {
                // Waits for each exit before the directory is removed beneath it.
                p.waitFor();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        processes.clear();
        // Cleanup errors are swallowed so stop never fails a test run.
        try {
            exec("userdel", USER);
            exec("rm", "-rf", dir.getPath());
        } catch (Exception ignore) {
        }
        // Clearing dir lets a later start set everything up again.
        dir = null;
    }

    /** A saved server's config for the share, of the given type, with the given password. */
    public static NetworkConfig config(NetworkConfig.NetworkType type, String password) {
        NetworkConfig config = new NetworkConfig();
        config._title = type.name() + " server";
        config._type = type.name();
        config._host = "127.0.0.1";
        // FTP and WebDAV use the ports start picked; SMB always uses 445, as smb.conf fixes it.
        config._port = type == NetworkConfig.NetworkType.FTP ? ftpPort : type == NetworkConfig.NetworkType.SMB ? 445 : webdavPort;
        config._user = USER;
        config._pw = password;
        // Each path reaches the same share: FTP's root is the share, SMB names the share section,
        // and WebDAV uses the apache alias.
        config._path = type == NetworkConfig.NetworkType.FTP ? "/" : type == NetworkConfig.NetworkType.SMB ? "/share/" : "/webdav/";
        config._encoding = "UTF-8";
        config._passive = true;
        return config;
    }

    private static void answerNodeStatus() {
        // 576 bytes; any longer datagram is cut to this size.
        byte[] buf = new byte[576];
        while (true) {
            try {
                DatagramPacket q = new DatagramPacket(buf, buf.length);
                netbios.receive(q);
                // After the 12-byte header and the 34-byte encoded name, byte 47 holds the low
                // byte of the question type. 50 bytes covers the header, the name, and the type
                // and class fields, 12 + 34 + 4. Anything shorter or of another type is ignored.
                if (q.getLength() < 50 || buf[12 + 34 + 1] != 0x21) {
                    continue;
                }
                // 12 + 34 + 10 + 65 = 121 bytes: the header, the echoed name, then the answer's
                // fixed fields and its data.
                byte[] r = new byte[12 + 34 + 10 + 65];
                // Echoes the 2-byte transaction id so the client can match the reply to its query.
                System.arraycopy(buf, 0, r, 0, 2);
                r[2] = (byte) 0x84;
                r[7] = 1;
                // Copies the query's encoded name into the answer.
                System.arraycopy(buf, 12, r, 12, 34);
                // 46 is where the answer starts, right after the header and the name.
                int i = 46;
                r[i + 1] = 0x21;
                r[i + 3] = 1;
                r[i + 9] = 65;
                r[i + 10] = 1;
                // HOST padded with spaces to 15 bytes: "NETTESTHOST" has 11 characters, so 4
                // spaces follow.
                byte[] name = String.format("%-15s", HOST).getBytes(StandardCharsets.US_ASCII);
                System.arraycopy(name, 0, r, i + 11, 15);
                r[i + 26] = 0x20;
                r[i + 27] = 0x04;
                // Replies to whichever address and port sent the query.
                netbios.send(new DatagramPacket(r, r.length, q.getSocketAddress()));
            } catch (Exception e) {
                // Any other error is dropped and the loop waits for the next query.
                if (netbios == null || netbios.isClosed()) {
                    return;
                }
            }
        }
    }

    /** Runs a server in its own session (setsid execs in place), so its shutdown signals reach only its own group. */
    private static void launch(String... cmd) throws Exception {
        // setsid goes first, so the server command runs as its argument.
        List<String> args = new ArrayList<>(Arrays.asList("setsid"));
        args.addAll(Arrays.asList(cmd));
        // Output goes to a log named after the command's last path part, e.g. "/usr/bin/python3"
        // logs to python3.out in dir.
        processes.add(new ProcessBuilder(args).redirectErrorStream(true)
                .redirectOutput(new File(dir, new File(cmd[0]).getName() + ".out")).start());
    }

    private static void exec(String... cmd) throws Exception {
        // Waits for the command but ignores its exit code and output.
        new ProcessBuilder(cmd).redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start().waitFor();
    }

    private static File write(File file, String text) throws Exception {
        // Creates missing parents, such as share/Movies for Clip.srt.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return file;
    }

    private static int freePort() throws Exception {
        // Port 0 lets the system choose a free port; the socket is closed on return, so the server
        // binds it afterwards.
        try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            return s.getLocalPort();
        }
    }

    private static void waitPort(int port) throws Exception {
        // Up to 150 tries, each with a 200 ms connect timeout and a 100 ms pause after a failure.
        // Refused connections fail at once, so giving up takes about 15 s.
        for (int i = 0; i < 150; i++) {
            try (Socket s = new Socket()) {
                s.connect(new InetSocketAddress("127.0.0.1", port), 200);
                return;
            } catch (Exception e) {
                Thread.sleep(100);
            }
        }
        throw new IllegalStateException("no server on port " + port + "; see " + dir);
    }
}
