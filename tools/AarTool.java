/*
 * Prepares Android resources and AAR classes for a build without Gradle. main empties aar-res,
 * then unpack goes through the main AARs in file-name order. For each one it puts the classes on
 * the class path through extractClasses and unzip, copies res into one folder per AAR (values XML
 * passes through rewriteValues) and collects the manifest package name. Test-only AARs then give
 * only their classes. The aapt command is built last, from the folders and packages that unpack
 * gathered; any I/O error or aapt failure throws out of main.
 */
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

/**
 * Build step (run by exec-maven-plugin in generate-sources): puts the classes of the AARs that Maven copied to
 * target/aar-main and target/aar-test on the class paths, sets their res/ aside, and runs Debian's aapt once to make
 * R.java and target/app.ap_ for the app and every AAR package.
 * Usage: java tools/AarTool.java BASEDIR TARGETDIR
 */
public class AarTool {
    static final String FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk";
    static final Pattern PACKAGE = Pattern.compile("package=\"([^\"]+)\"");

    public static void main(String[] args) throws Exception {
        Path base = Path.of(args[0]);
        Path target = Path.of(args[1]);
        Path resRoot = target.resolve("aar-res");
        // Emptied first so res from AARs of an earlier run does not linger beside this run's
        // folders.
        deleteTree(resRoot);
        List<String> resDirs = new ArrayList<>();
        // Sorted and without duplicates, so --extra-packages always comes out in the same order.
        TreeSet<String> packages = new TreeSet<>();
        unpack(target.resolve("aar-main"), target.resolve("classes"), resRoot, resDirs, packages);
        // Test-only AARs (Robolectric's androidx.test ones) go to the test classes, without res.
        Path testAars = target.resolve("aar-test");
        Path mainAars = target.resolve("aar-main");
        if (Files.isDirectory(testAars)) {
            try (Stream<Path> s = Files.list(testAars)) {
                for (Path aar : (Iterable<Path>) s.sorted()::iterator) {
                    // A test AAR that is also present in aar-main already had its classes put in
                    // target/classes.
                    if (!Files.exists(mainAars.resolve(aar.getFileName()))) {
                        extractClasses(aar, target.resolve("test-classes"));
                    }
                }
            }
        }
        Path gen = target.resolve("generated-sources/aapt");
        Files.createDirectories(gen);
        // --auto-add-overlay lets the AAR -S folders add resources that the app's own res lacks;
        // -I resolves android: references against the framework resources.
        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "-J", gen.toString(), "-M", base.resolve("src/main/AndroidManifest.xml").toString(),
                "-I", FRAMEWORK, "-F", target.resolve("app.ap_").toString(),
                "-S", base.resolve("src/main/res").toString()));
        for (String dir : resDirs) {
            cmd.add("-S");
            cmd.add(dir);
        }
        packages.remove("com.torveren.videoconvert");
        // aapt then writes the same R class under each listed package, e.g. a.b:c.d gives
        // a/b/R.java and c/d/R.java, so AAR classes find R in their own package.
        if (!packages.isEmpty()) {
            cmd.add("--extra-packages");
            cmd.add(String.join(":", packages));
        }
        // A non-zero exit becomes an exception, so this step fails rather than going on without
        // R.java.
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        if (p.waitFor() != 0) {
            throw new IllegalStateException("aapt failed");
        }
    }

    static void unpack(Path aars, Path classes, Path resRoot, List<String> resDirs, TreeSet<String> packages)
            throws IOException {
        if (!Files.isDirectory(aars)) {
            return;
        }
        try (Stream<Path> s = Files.list(aars)) {
            for (Path aar : (Iterable<Path>) s.sorted()::iterator) {
                // Classes are taken before the permissionx check, so that AAR still reaches the
                // class path and adds its package; only its res is skipped.
                extractClasses(aar, classes);
                try (ZipFile zip = new ZipFile(aar.toFile())) {
                    ZipEntry manifest = zip.getEntry("AndroidManifest.xml");
                    if (manifest != null) {
                        // AAR manifests are plain XML text; the first package="com.example.lib"
                        // gives com.example.lib, and a manifest without one adds nothing.
                        String text = new String(zip.getInputStream(manifest).readAllBytes(), StandardCharsets.UTF_8);
                        Matcher m = PACKAGE.matcher(text);
                        if (m.find()) {
                            packages.add(m.group(1));
                        }
                    }
                    // E.g. foo.aar gives aar-res/foo; entries keep their res/ prefix, so
                    // aar-res/foo/res is the folder that goes to -S.
                    Path res = resRoot.resolve(aar.getFileName().toString().replace(".aar", ""));
                    boolean any = false;
                    // PermissionX's res is only for its rationale dialog (unused here) and needs appcompat, which is
                    // not in the build.
                    if (aar.getFileName().toString().startsWith("permissionx")) {
                        continue;
                    }
                    for (ZipEntry e : java.util.Collections.list(zip.entries())) {
                        if (e.isDirectory() || !e.getName().startsWith("res/")) {
                            continue;
                        }
                        Path out = res.resolve(e.getName());
                        Files.createDirectories(out.getParent());
                        byte[] data = zip.getInputStream(e).readAllBytes();
                        if (e.getName().endsWith(".xml") && e.getName().contains("/values")) {
                            data = rewriteValues(new String(data, StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8);
                        }
                        Files.write(out, data);
                        any = true;
                    }
                    // Only AARs with at least one res file get a -S, so aapt is never given a
                    // folder that does not exist.
                    if (any) {
                        resDirs.add(res.resolve("res").toString());
                    }
                }
            }
        }
    }

    /** aapt v1 reads neither `<id name=".."/>` nor the API 31 attribute android:lStar. */
    static String rewriteValues(String xml) {
        // E.g. <id name="foo"/> becomes <item type="id" name="foo"/>; lStar attr declarations and
        // style items that set it are dropped.
        return xml.replaceAll("<id name=\"([^\"]+)\"\\s*/>", "<item type=\"id\" name=\"$1\"/>")
                .replaceAll("<attr name=\"android:lStar\"\\s*/>", "")
                .replaceAll("<item name=\"android:lStar\">[^<]*</item>", "");
    }

    static void extractClasses(Path aar, Path classes) throws IOException {
        try (ZipFile zip = new ZipFile(aar.toFile())) {
            for (ZipEntry e : java.util.Collections.list(zip.entries())) {
                String name = e.getName();
                if (name.equals("classes.jar") || (name.startsWith("libs/") && name.endsWith(".jar"))) {
                    try (InputStream in = zip.getInputStream(e)) {
                        unzip(in, classes);
                    }
                }
            }
        }
    }

    static void unzip(InputStream in, Path dir) throws IOException {
        ZipInputStream zin = new ZipInputStream(in);
        for (ZipEntry e; (e = zin.getNextEntry()) != null; ) {
            if (e.isDirectory() || !e.getName().endsWith(".class")) {
                continue;
            }
            Path out = dir.resolve(e.getName()).normalize();
            Files.createDirectories(out.getParent());
            // Reads from ZipInputStream stop at the end of the current entry, so each copy writes
            // one class; a later jar's class replaces an earlier one.
            Files.copy(zin, out, StandardCopyOption.REPLACE_EXISTING);
        }
    }

    static void deleteTree(Path dir) throws IOException {
        if (!Files.exists(dir)) {
            return;
        }
        try (Stream<Path> s = Files.walk(dir)) {
            // Reverse order puts each child before its folder, e.g. aar-res/x/res ahead of
            // aar-res/x, so every folder is empty when it is deleted.
            for (Path p : (Iterable<Path>) s.sorted((a, b) -> b.compareTo(a))::iterator) {
                Files.delete(p);
            }
        }
    }
}
