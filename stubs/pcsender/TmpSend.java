/*
 * TmpSend - plays the PC's part against the file-receiving stand-in (stubs/native/tmpserver.c):
 * connects to the phone's socket server, introduces itself and sends files.
 *
 *   java stubs/pcsender/TmpSend.java [-h host] [-p port] FILE...
 *
 * host defaults to 127.0.0.1, port to 5160 (the stand-in's default, "tmpserver.port").
 * Protocol: read "TMPSERVER ..." line, send "HELLO 1 <peerid>", then per file
 * "FILE <size> <name>" + the bytes, expecting "OK <taskId>"; finally "BYE".
 * Exit status 0 when every file was acknowledged.
 */
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class TmpSend {
    public static void main(String[] args) throws Exception {
        String host = "127.0.0.1";
        int port = 5160;
        List<File> files = new ArrayList<>();
        for (int i = 0; i < args.length; i++) {
            if (args[i].equals("-h")) host = args[++i];
            else if (args[i].equals("-p")) port = Integer.parseInt(args[++i]);
            else files.add(new File(args[i]));
        }
        if (files.isEmpty()) {
            System.err.println("usage: TmpSend [-h host] [-p port] FILE...");
            System.exit(2);
        }
        int failed = 0;
        try (Socket s = new Socket(host, port)) {
            BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
            OutputStream out = s.getOutputStream();
            System.out.println("server: " + in.readLine());
            out.write(("HELLO 1 PC-" + ProcessHandle.current().pid() + "\n").getBytes(StandardCharsets.UTF_8));
            out.flush();
            System.out.println("hello: " + in.readLine());
            for (File f : files) {
                out.write(("FILE " + f.length() + " " + f.getName() + "\n").getBytes(StandardCharsets.UTF_8));
                try (InputStream fin = new FileInputStream(f)) {
                    fin.transferTo(out);
                }
                out.flush();
                String answer = in.readLine();
                System.out.println(f.getName() + ": " + answer);
                if (answer == null || !answer.startsWith("OK")) failed++;
            }
            out.write("BYE\n".getBytes(StandardCharsets.UTF_8));
            out.flush();
        }
        System.exit(failed == 0 ? 0 : 1);
    }
}
