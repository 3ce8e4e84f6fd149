/*
 * Build step run by Maven (exec-maven-plugin) before compiling:
 * 1. extracts the classes (classes.jar, libs/*.jar) of the AARs that Maven copied into
 *    BUILD/deps/main and BUILD/deps/test into BUILD/classes and BUILD/test-classes;
 * 2. copies each main AAR's res/ into BUILD/aar/NAME/res, with the changes Debian's aapt1 needs;
 * 3. runs aapt on src/main/res and those res folders: BUILD/resources.ap_ and the R classes of
 *    the app's packages (one id space), then a small R for each AAR package from its R.txt;
 * 4. writes com/android/tools/test_config.properties for Robolectric.
 * Usage: java build/Prep.java BASEDIR BUILDDIR FRAMEWORK_RES_APK
 */

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

public class Prep {

    static final String[] APP_PACKAGES = {
            "com.video", "com.valberex", "com.raltatix", "com.privelin", "com.selrevan",
            "com.ellator.shortvideo.secretary", "com.white.whoring.gpt"};

    public static void main(String[] args) throws Exception {
        Path base = Path.of(args[0]).toAbsolutePath();
        Path build = Path.of(args[1]).toAbsolutePath();
        String framework = args[2];
        Path classes = build.resolve("classes");
        Path testClasses = build.resolve("test-classes");
        Files.createDirectories(classes);
        Files.createDirectories(testClasses);

        Map<String, Path> mainAars = aars(build.resolve("deps/main"));
        Map<String, Path> testAars = aars(build.resolve("deps/test"));
        Map<String, String> rTxt = new LinkedHashMap<>();   // AAR package -> its R.txt
        List<Path> resDirs = new ArrayList<>();
        Map<String, String> macros = new HashMap<>();
        for (Map.Entry<String, Path> e : mainAars.entrySet()) {
            Path out = build.resolve("aar").resolve(e.getKey());
            try (ZipFile zip = new ZipFile(e.getValue().toFile())) {
                extractClasses(zip, classes);
                String pkg = manifestPackage(zip);
                ZipEntry r = zip.getEntry("R.txt");
                if (pkg != null && r != null) {
                    rTxt.put(pkg, read(zip.getInputStream(r)));
                }
                if (copyRes(zip, out.resolve("res"), macros)) {
                    resDirs.add(out.resolve("res"));
                }
            }
        }
        for (Map.Entry<String, Path> e : testAars.entrySet()) {
            if (!mainAars.containsKey(e.getKey())) {
                try (ZipFile zip = new ZipFile(e.getValue().toFile())) {
                    extractClasses(zip, testClasses);
                }
            }
        }
        for (Path dir : resDirs) {
            inlineMacros(dir, macros);
        }

        Path gen = build.resolve("generated-sources/r");
        Path symbols = build.resolve("r-symbols");
        Files.createDirectories(gen);
        Files.createDirectories(symbols);
        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "-M", base.resolve("src/main/AndroidManifest.xml").toString(),
                "-I", framework, "-J", gen.toString(), "-F", build.resolve("resources.ap_").toString(),
                "--extra-packages", String.join(":", APP_PACKAGES),
                "--output-text-symbols", symbols.toString(),
                "-S", base.resolve("src/main/res").toString()));
        for (Path dir : resDirs) {
            cmd.add("-S");
            cmd.add(dir.toString());
        }
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        if (p.waitFor() != 0) {
            throw new IllegalStateException("aapt failed");
        }

        Map<String, String> ids = new HashMap<>();   // "type name" -> value
        for (String line : Files.readAllLines(symbols.resolve("R.txt"))) {
            String[] f = line.split(" ", 4);
            if (f.length == 4) {
                ids.put(f[1] + " " + f[2], f[3]);
            }
        }
        for (Map.Entry<String, String> e : rTxt.entrySet()) {
            writeR(gen, e.getKey(), e.getValue(), ids);
        }

        Path config = testClasses.resolve("com/android/tools/test_config.properties");
        Files.createDirectories(config.getParent());
        Path assets = base.resolve("src/main/assets");
        Files.writeString(config, "android_merged_manifest=" + base.resolve("src/main/AndroidManifest.xml") + "\n"
                + "android_resource_apk=" + build.resolve("resources.ap_") + "\n"
                + "android_merged_assets=" + assets + "\n"
                + "android_custom_package=com.weldatra.heyou.jayca\n");
    }

    static Map<String, Path> aars(Path dir) throws IOException {
        Map<String, Path> map = new LinkedHashMap<>();
        if (Files.isDirectory(dir)) {
            try (Stream<Path> s = Files.list(dir)) {
                s.filter(f -> f.toString().endsWith(".aar")).sorted()
                        .forEach(f -> map.put(f.getFileName().toString().replace(".aar", ""), f));
            }
        }
        return map;
    }

    static String read(InputStream in) throws IOException {
        try (in) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    static void extractClasses(ZipFile zip, Path to) throws IOException {
        for (ZipEntry e : java.util.Collections.list(zip.entries())) {
            String n = e.getName();
            if (n.equals("classes.jar") || (n.startsWith("libs/") && n.endsWith(".jar"))) {
                try (ZipInputStream jar = new ZipInputStream(zip.getInputStream(e))) {
                    ZipEntry c;
                    while ((c = jar.getNextEntry()) != null) {
                        if (c.isDirectory() || c.getName().startsWith("META-INF/")
                                || c.getName().equals("module-info.class")) {
                            continue;
                        }
                        Path out = to.resolve(c.getName());
                        Files.createDirectories(out.getParent());
                        Files.copy(jar, out, StandardCopyOption.REPLACE_EXISTING);
                    }
                }
            }
        }
    }

    static String manifestPackage(ZipFile zip) throws IOException {
        ZipEntry m = zip.getEntry("AndroidManifest.xml");
        if (m == null) {
            return null;
        }
        Matcher x = Pattern.compile("package=\"([^\"]+)\"").matcher(read(zip.getInputStream(m)));
        return x.find() ? x.group(1) : null;
    }

    static final Pattern NEW_API = Pattern.compile(".*-v(\\d+)(-.*)?");
    static final Pattern MACRO = Pattern.compile("<macro name=\"([^\"]+)\">([^<]*)</macro>");

    /** Copies res/ with aapt1's changes; true when anything was copied. */
    static boolean copyRes(ZipFile zip, Path to, Map<String, String> macros) throws IOException {
        boolean any = false;
        for (ZipEntry e : java.util.Collections.list(zip.entries())) {
            String n = e.getName();
            if (!n.startsWith("res/") || e.isDirectory()) {
                continue;
            }
            String[] parts = n.split("/");
            if (parts.length != 3) {
                continue;
            }
            Matcher v = NEW_API.matcher(parts[1]);
            if (v.matches() && Integer.parseInt(v.group(1)) >= 30) {
                continue;
            }
            Path out = to.resolve(parts[1]).resolve(parts[2]);
            Files.createDirectories(out.getParent());
            if (n.endsWith(".xml")) {
                String text = read(zip.getInputStream(e));
                Matcher m = MACRO.matcher(text);
                while (m.find()) {
                    macros.put(m.group(1), m.group(2).trim());
                }
                text = MACRO.matcher(text).replaceAll("");
                text = text.replaceAll("<id name=\"([^\"]+)\"\\s*/>", "<item type=\"id\" name=\"$1\"/>");
                text = text.replaceAll("<dimen name=\"([^\"]+)\">([0-9.]+%)</dimen>",
                        "<item type=\"dimen\" name=\"$1\" format=\"fraction\">$2</item>");
                text = text.replaceAll("(<attr name=\"android:[^\"]+\") format=\"[^\"]+\"", "$1")
                        .replaceAll("<attr format=\"[^\"]+\" (name=\"android:)", "<attr $1");
                text = text.replace("<attr name=\"android:lStar\"/>", "<attr name=\"android_lStar\" format=\"float\"/>");
                text = text.replaceAll("\\s+android:lStar=\"[^\"]*\"", "");
                if (parts[1].startsWith("layout")) {
                    text = text.replace("\"@id/", "\"@+id/");
                }
                Files.writeString(out, text);
            } else {
                Files.copy(zip.getInputStream(e), out, StandardCopyOption.REPLACE_EXISTING);
            }
            any = true;
        }
        return any;
    }

    static void inlineMacros(Path dir, Map<String, String> macros) throws IOException {
        if (macros.isEmpty()) {
            return;
        }
        try (Stream<Path> s = Files.walk(dir)) {
            for (Path f : (Iterable<Path>) s.filter(x -> x.toString().endsWith(".xml"))::iterator) {
                String text = Files.readString(f);
                if (!text.contains("@macro/")) {
                    continue;
                }
                for (Map.Entry<String, String> m : macros.entrySet()) {
                    text = text.replace("@macro/" + m.getKey() + "\"", m.getValue() + "\"")
                            .replace("@macro/" + m.getKey() + "<", m.getValue() + "<");
                }
                Files.writeString(f, text);
            }
        }
    }

    /** An AAR package's R: the symbols of its R.txt with the app's final values. */
    static void writeR(Path gen, String pkg, String rTxt, Map<String, String> ids) throws IOException {
        Map<String, TreeSet<String>> byType = new LinkedHashMap<>();
        for (String line : rTxt.split("\n")) {
            String[] f = line.trim().split(" ", 4);
            if (f.length < 3) {
                continue;
            }
            String key = f[1] + " " + f[2];
            String value = ids.get(key);
            if (value == null) {
                continue;
            }
            String decl = f[0].equals("int[]")
                    ? "public static final int[] " + f[2] + " = " + value.replace("{ ", "{").replace(" }", "}") + ";"
                    : "public static final int " + f[2] + " = " + value + ";";
            byType.computeIfAbsent(f[1], t -> new TreeSet<>()).add(decl);
        }
        StringBuilder sb = new StringBuilder("package " + pkg + ";\n\npublic final class R {\n");
        for (Map.Entry<String, TreeSet<String>> t : byType.entrySet()) {
            sb.append("    public static final class ").append(t.getKey()).append(" {\n");
            for (String d : t.getValue()) {
                sb.append("        ").append(d).append("\n");
            }
            sb.append("    }\n");
        }
        sb.append("}\n");
        Path out = gen.resolve(pkg.replace('.', File.separatorChar)).resolve("R.java");
        Files.createDirectories(out.getParent());
        Files.writeString(out, sb.toString());
    }
}
