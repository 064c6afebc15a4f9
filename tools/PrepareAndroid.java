/*
 * Prepares Android build inputs for a project built without the Android plugin, working only from
 * files and paths named by its arguments. Each AAR listed in target/aars-all.txt is unpacked: its
 * jars go into the class output, and for AARs also in aars-main.txt its resources and R.txt are
 * copied under target/aar-res and patched. One aapt run then compiles the app and library
 * resources into resources.ap_ and R sources. The library R classes are then edited, and the
 * BuildConfig and test config files are written. The steps depend on each other, so their order
 * matters: unpack, patch, aapt, delete, addLStar.
 */
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Build step run by Maven in generate-sources: puts every AAR's classes on the class path (main
 * AARs into target/classes, test-only ones into target/test-classes), compiles the app's and the
 * AARs' resources with Debian's aapt, writes BuildConfig and Robolectric's test_config.properties.
 * Arguments: the project folder and the framework-res.apk that aapt links against.
 */
public class PrepareAndroid {
    public static void main(String[] args) throws Exception {
        Path base = Path.of(args[0]).toAbsolutePath();
        Path frameworkRes = Path.of(args[1]);
        Path target = base.resolve("target");
        Set<String> mainAars = readList(target.resolve("aars-main.txt"));
        Set<String> allAars = readList(target.resolve("aars-all.txt"));
        Path resRoot = target.resolve("aar-res");
        List<String> resDirs = new ArrayList<>();
        List<String> packages = new ArrayList<>();
        Pattern pkg = Pattern.compile("package=\"([^\"]+)\"");
        // Iterates in file order, because readList keeps insertion order; an AAR listed only in
        // aars-all.txt is test-only, so it contributes classes but no resources.
        for (String aar : allAars) {
            boolean main = mainAars.contains(aar);
            Path out = target.resolve(main ? "classes" : "test-classes");
            Path res = resRoot.resolve(Path.of(aar).getFileName().toString());
            String manifest = null;
            boolean hasRTxt = false;
            try (ZipInputStream zip = new ZipInputStream(Files.newInputStream(Path.of(aar)))) {
                // Entries can come in any order, so the manifest text and the R.txt flag are only
                // collected here and used after the loop.
                for (ZipEntry e; (e = zip.getNextEntry()) != null; ) {
                    String name = e.getName();
                    if (e.isDirectory()) continue;
                    if (name.equals("classes.jar") || (name.startsWith("libs/") && name.endsWith(".jar"))) {
                        // Both classes.jar and bundled libs jars are expanded into the same
                        // folder, so a later jar overwrites a class file of the same name.
                        unzip(zip, out);
                    } else if (main && name.startsWith("res/")) {
                        Path dest = res.resolve(name);
                        Files.createDirectories(dest.getParent());
                        Files.copy(zip, dest, StandardCopyOption.REPLACE_EXISTING);
                    } else if (name.equals("AndroidManifest.xml")) {
                        manifest = new String(zip.readAllBytes(), StandardCharsets.UTF_8);
                    } else if (main && name.equals("R.txt")) {
                        byte[] rTxt = zip.readAllBytes();
                        hasRTxt = rTxt.length > 0;
                        Files.createDirectories(res);
                        Files.write(res.resolve("R.txt"), rTxt);
                    }
                }
            }
            // Only main AARs that actually carry a res folder are patched and added as aapt
            // resource folders.
            if (main && Files.isDirectory(res.resolve("res"))) {
                fixValues(res.resolve("res"));
                resDirs.add(res.resolve("res").toString());
                Matcher m = pkg.matcher(manifest == null ? "" : manifest);
                // The package is added once, and only when R.txt is non-empty and the manifest
                // declares one, so aapt generates an R class for that library package.
                if (hasRTxt && m.find() && !packages.contains(m.group(1))) packages.add(m.group(1));
            }
        }

        Path gen = target.resolve("generated-sources/r");
        Files.createDirectories(gen);
        Path apk = target.resolve("resources.ap_");
        // The -m option makes aapt write R.java under package folders inside gen, and
        // --auto-add-overlay lets library folders add resources the app does not define.
        List<String> cmd = new ArrayList<>(Arrays.asList("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "-M", base.resolve("src/main/AndroidManifest.xml").toString(), "-I", frameworkRes.toString(),
                "-F", apk.toString(), "-J", gen.toString(), "-S", base.resolve("src/main/res").toString()));
        // Library folders follow the app's res folder; aapt gives the leftmost match precedence,
        // so an app resource wins over a library one of the same name.
        for (String dir : resDirs) { cmd.add("-S"); cmd.add(dir); }
        cmd.addAll(Arrays.asList("-A", base.resolve("src/main/assets").toString(),
                "--extra-packages", String.join(":", packages)));
        Process aapt = new ProcessBuilder(cmd).inheritIO().start();
        // A failing aapt stops the build here, before any generated sources are edited.
        if (aapt.waitFor() != 0) throw new IllegalStateException("aapt failed");
        // The committed R.java is the app's R; aapt's own app R is not used.
        deleteTree(gen.resolve("com/example"));
        // Must run after aapt, since it edits aapt's R.java files using the R.txt copies made in
        // the unpack loop.
        addLStar(gen, resRoot);

        Path buildConfig = target.resolve("generated-sources/buildconfig/dev/garroren/florisboard/BuildConfig.java");
        Files.createDirectories(buildConfig.getParent());
        // COMMIT_HASH falls back to "unknown" when git is missing or fails.
        Files.writeString(buildConfig, "package dev.garroren.florisboard;\n\n"
                + "public final class BuildConfig {\n"
                + "    public static final boolean DEBUG = true;\n"
                + "    public static final String APPLICATION_ID = \"com.example.aikeys.debug\";\n"
                + "    public static final String BUILD_TYPE = \"debug\";\n"
                + "    public static final int VERSION_CODE = 119;\n"
                + "    public static final String VERSION_NAME = \"1.0.0\";\n"
                + "    public static final String COMMIT_HASH = \"" + commitHash(base) + "\";\n"
                + "    /** Default of the backend base URL setting; the system property aikeys.backend.url overrides it. */\n"
                + "    public static final String BACKEND_URL = \"https://backend.example/aikeys/api/\";\n"
                + "}\n");

        Path testConfig = target.resolve("test-classes/com/android/tools/test_config.properties");
        Files.createDirectories(testConfig.getParent());
        // Points the tests at the same manifest and at the resources.ap_ that aapt just built.
        Files.writeString(testConfig, "android_merged_manifest=" + base.resolve("src/main/AndroidManifest.xml") + "\n"
                + "android_resource_apk=" + apk + "\n"
                + "android_custom_package=dev.garroren.florisboard\n");
    }

    /**
     * Splits on the platform path separator, so on Unix "a.aar:b.aar\n" gives {a.aar, b.aar};
     * blank parts are dropped and duplicates kept once.
     */
    private static Set<String> readList(Path file) throws IOException {
        Set<String> set = new LinkedHashSet<>();
        for (String s : Files.readString(file).trim().split(java.io.File.pathSeparator)) {
            if (!s.isBlank()) set.add(s);
        }
        return set;
    }

    /**
     * The nested stream reads the current entry of the outer AAR stream and is deliberately left
     * open, since closing it would close the AAR stream too.
     */
    private static void unzip(InputStream jar, Path out) throws IOException {
        ZipInputStream zip = new ZipInputStream(jar);
        for (ZipEntry e; (e = zip.getNextEntry()) != null; ) {
            // Entries under META-INF/versions are skipped, so only the base entries reach the
            // output folder.
            if (e.isDirectory() || e.getName().startsWith("META-INF/versions/")) continue;
            Path dest = out.resolve(e.getName());
            Files.createDirectories(dest.getParent());
            Files.copy(zip, dest, StandardCopyOption.REPLACE_EXISTING);
        }
    }

    /** Rewrites what aapt 1 rejects: id tags in values, and the API 31 android:lStar attribute. */
    private static void fixValues(Path res) throws IOException {
        try (var files = Files.walk(res)) {
            // Only XML files directly inside a folder whose name starts with "values" are touched.
            for (Path f : (Iterable<Path>) files.filter(p -> p.toString().endsWith(".xml")
                    && p.getParent().getFileName().toString().startsWith("values"))::iterator) {
                String xml = Files.readString(f);
                // For example `<id name="foo"/>` becomes `<item type="id" name="foo"/>`, and an
                // empty lStar attr declaration is removed; files are rewritten only when something
                // changed.
                String fixed = xml.replaceAll("<id name=\"([^\"]+)\"\\s*/>", "<item type=\"id\" name=\"$1\"/>")
                        .replaceAll("<attr name=\"android:lStar\"\\s*/>", "");
                if (!fixed.equals(xml)) Files.writeString(f, fixed);
            }
        }
    }

    /** Adds the styleable android_lStar indices that R.txt lists back to the generated library R classes. */
    private static void addLStar(Path gen, Path resRoot) throws IOException {
        // An R.txt line "int styleable Foo_android_lStar 3" yields the field name
        // Foo_android_lStar and index 3.
        Pattern field = Pattern.compile("int styleable (\\w+_android_lStar) (\\d+)");
        try (var dirs = Files.list(resRoot)) {
            for (Path dir : (Iterable<Path>) dirs::iterator) {
                Path rTxt = dir.resolve("R.txt");
                if (!Files.exists(rTxt)) continue;
                Matcher m = field.matcher(Files.readString(rTxt));
                while (m.find()) {
                    try (var rs = Files.walk(gen)) {
                        for (Path r : (Iterable<Path>) rs.filter(p -> p.endsWith("R.java"))::iterator) {
                            String src = Files.readString(r);
                            // The field is inserted only into R.java files that already have other
                            // Foo_android_ fields and do not yet declare Foo_android_lStar, so
                            // running the step twice adds nothing new.
                            if (!src.contains(m.group(1).replace("_android_lStar", "_android_"))
                                    || src.contains(" " + m.group(1) + " ")) continue;
                            // The constant is placed as the first member of the styleable class.
                            src = src.replace("public static final class styleable {",
                                    "public static final class styleable {\n        public static final int "
                                            + m.group(1) + " = " + m.group(2) + ";");
                            Files.writeString(r, src);
                        }
                    }
                }
            }
        }
    }

    private static String commitHash(Path base) {
        try {
            Process git = new ProcessBuilder("git", "rev-parse", "HEAD").directory(base.toFile()).start();
            // Output is read fully before waitFor, so git cannot stall on a full pipe; an empty
            // hash or a nonzero exit also yields "unknown".
            String hash = new String(git.getInputStream().readAllBytes(), StandardCharsets.UTF_8).trim();
            return git.waitFor() == 0 && !hash.isEmpty() ? hash : "unknown";
        } catch (IOException | InterruptedException e) {
            return "unknown";
        }
    }

    private static void deleteTree(Path dir) throws IOException {
        if (!Files.exists(dir)) return;
        try (var paths = Files.walk(dir)) {
            // Reverse order puts a path like a/b before a, so files and subfolders are deleted
            // before the folder holding them.
            for (Path p : (Iterable<Path>) paths.sorted((a, b) -> b.compareTo(a))::iterator) Files.delete(p);
        }
    }
}
