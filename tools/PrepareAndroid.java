/*
 * main drives the whole run, and the helpers below are only called from it. For each AAR under
 * build/aars/main and then build/aars/test, main optionally jetifies it, unpacks it, copies its
 * jars' classes into the scope's class output and rewrites its XML resources. While it loops it
 * adds each resource folder to one aapt command and collects the package names of libraries that
 * have R symbols. After the loop it runs aapt once for both scopes and writes the Robolectric
 * properties file last, because that file names the resources.ap_ aapt has just produced.
 */
import com.android.tools.build.jetifier.core.config.ConfigParser;
import com.android.tools.build.jetifier.processor.FileMapping;
import com.android.tools.build.jetifier.processor.Processor;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Build step (run by maven-antrun in generate-sources): unpacks the AARs that Maven copied to
 * target/aars, jetifies the ones still built on the old support library, puts their classes on the
 * main or test class path, links the app's resources with theirs through Debian's aapt (R sources
 * and resources.ap_) and writes the file through which Robolectric finds them.
 * Arguments: the project's folder, the build folder.
 */
public class PrepareAndroid {
    /**
     * Given to aapt with -I so that references to android: resources in the app and its libraries
     * resolve against the system's framework-res.apk.
     */
    static final String FRAMEWORK_RES = "/usr/share/android-framework-res/framework-res.apk";

    public static void main(String[] args) throws Exception {
        Path base = Path.of(args[0]).toAbsolutePath();
        Path build = Path.of(args[1]).toAbsolutePath();
        Path unpacked = build.resolve("aar");
        List<String> command = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "-M", base.resolve("src/main/AndroidManifest.xml").toString(), "-I", FRAMEWORK_RES,
                "-S", base.resolve("src/main/res").toString()));
        List<String> packages = new ArrayList<>();
        // Main and test libraries feed the same aapt command and the same resources.ap_; only
        // their classes go to separate folders (classes and test-classes).
        for (String scope : new String[]{"main", "test"}) {
            Path classes = build.resolve(scope.equals("main") ? "classes" : "test-classes");
            File[] aars = build.resolve("aars").resolve(scope).toFile().listFiles();
            // listFiles gives null when the scope's folder does not exist, so a scope without AARs
            // is skipped.
            if (aars == null) continue;
            for (File aar : aars) {
                // For example, "refresh-1.0.aar" becomes "refresh-1.0", which names the folder it
                // is unpacked into.
                String name = aar.getName().replaceAll("\\.aar$", "");
                Path dir = unpacked.resolve(name);
                // Only AARs whose file name starts with "refresh-" are jetified, and the unpacking
                // below then reads the jetified copy.
                if (name.startsWith("refresh-")) aar = jetify(aar, build.resolve("jetified").resolve(aar.getName()));
                unzip(aar.toPath(), dir);
                // Unzipping the jars straight into the class output puts their classes on the
                // class path without any extra class-path entries.
                for (Path jar : jars(dir)) unzip(jar, classes);
                Path res = dir.resolve("res");
                if (Files.isDirectory(res)) {
                    fixResources(res);
                    command.add("-S");
                    command.add(res.toString());
                }
                Path rTxt = dir.resolve("R.txt");
                // Only libraries with a non-empty R.txt get an R class in their own package, via
                // --extra-packages below; a manifest without a package attribute stops the build.
                if (Files.exists(rTxt) && Files.size(rTxt) > 0) packages.add(manifestPackage(dir.resolve("AndroidManifest.xml")));
            }
        }
        Path rSources = build.resolve("generated-sources/r");
        Files.createDirectories(rSources);
        Path resourcesAp = build.resolve("resources.ap_");
        command.addAll(List.of("-J", rSources.toString(), "-F", resourcesAp.toString()));
        // aapt takes the extra packages as one ":"-separated list, for example "a.b:c.d".
        if (!packages.isEmpty()) command.addAll(List.of("--extra-packages", String.join(":", packages)));
        Process aapt = new ProcessBuilder(command).inheritIO().start();
        // A non-zero exit code from aapt fails the build step with an exception.
        if (aapt.waitFor() != 0) throw new IllegalStateException("aapt failed");

        // Written into test-classes so that Robolectric finds it on the test class path as
        // com/android/tools/test_config.properties.
        Path config = build.resolve("test-classes/com/android/tools/test_config.properties");
        Files.createDirectories(config.getParent());
        Files.writeString(config, "android_merged_manifest=" + base.resolve("src/main/AndroidManifest.xml") + "\n"
                + "android_resource_apk=" + resourcesAp + "\n"
                + "android_custom_package=com.mall.yougou.trade\n");
    }

    static File jetify(File aar, Path out) throws IOException {
        // Skips jetifying again when the output exists and is at least as new as the AAR.
        if (Files.exists(out) && out.toFile().lastModified() >= aar.lastModified()) return out.toFile();
        Files.createDirectories(out.getParent());
        // The jetifier processor uses its default mapping config.
        Processor processor = Processor.Companion.createProcessor3(ConfigParser.INSTANCE.loadDefaultConfig(),
                false, false, true, false, false, null);
        processor.transform2(Set.of(new FileMapping(aar, out.toFile())), false, true);
        return out.toFile();
    }

    static List<Path> jars(Path dir) throws IOException {
        List<Path> jars = new ArrayList<>();
        // classes.jar, when present, comes first, followed by any jars in libs/.
        if (Files.exists(dir.resolve("classes.jar"))) jars.add(dir.resolve("classes.jar"));
        Path libs = dir.resolve("libs");
        if (Files.isDirectory(libs)) {
            try (Stream<Path> files = Files.list(libs)) {
                files.filter(p -> p.toString().endsWith(".jar")).forEach(jars::add);
            }
        }
        return jars;
    }

    static void unzip(Path zip, Path target) throws IOException {
        try (ZipInputStream in = new ZipInputStream(Files.newInputStream(zip))) {
            for (ZipEntry entry; (entry = in.getNextEntry()) != null; ) {
                Path to = target.resolve(entry.getName()).normalize();
                // Entries whose normalized path would land outside target (such as "../x") are
                // dropped. Directory entries are skipped because each file creates its own parent
                // folders, and META-INF/ entries are never copied.
                if (!to.startsWith(target) || entry.isDirectory() || entry.getName().startsWith("META-INF/")) continue;
                Files.createDirectories(to.getParent());
                // An existing file is overwritten, so when two jars hold the same path, the later
                // jar's copy wins.
                try (FileOutputStream out = new FileOutputStream(to.toFile())) {
                    in.transferTo(out);
                }
            }
        }
    }

    /** Three textual fixes that aapt 1 needs on resources written for aapt2. */
    static void fixResources(Path res) throws IOException {
        try (Stream<Path> files = Files.walk(res)) {
            // The cast turns the stream into an Iterable so a plain for loop can be used, and the
            // loop body can throw IOException.
            for (Path file : (Iterable<Path>) files.filter(p -> p.toString().endsWith(".xml"))::iterator) {
                String text = Files.readString(file, StandardCharsets.UTF_8);
                String fixed;
                // Matches values, values-v21 and any other values* folder.
                if (file.getParent().getFileName().toString().startsWith("values")) {
                    // For example, <id name="foo"/> becomes <item type="id" name="foo"/>.
                    fixed = text.replaceAll("<id name=\"([^\"]+)\"\\s*/>", "<item type=\"id\" name=\"$1\"/>");
                    // Drops format from <attr> declarations that reuse an android: attribute, in
                    // either attribute order. For example, <attr name="android:text"
                    // format="string"> becomes <attr name="android:text">.
                    fixed = fixed.replaceAll("(<attr name=\"android:[^\"]+\")\\s+format=\"[^\"]*\"", "$1")
                            .replaceAll("<attr format=\"[^\"]*\"\\s+(name=\"android:)", "<attr $1");
                } else {
                    // In layouts and other non-values XML, "@id/x" becomes "@+id/x", so the id is
                    // declared where it is used.
                    fixed = text.replace("\"@id/", "\"@+id/");
                }
                // Unchanged files are not rewritten, so their modification times stay as they
                // were.
                if (!fixed.equals(text)) Files.writeString(file, fixed, StandardCharsets.UTF_8);
            }
        }
    }

    static String manifestPackage(Path manifest) throws IOException {
        // Takes the first package="..." in the manifest; for example, package="com.a.b" gives
        // "com.a.b".
        Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(Files.readString(manifest));
        if (!m.find()) throw new IllegalStateException("no package in " + manifest);
        return m.group(1);
    }
}
