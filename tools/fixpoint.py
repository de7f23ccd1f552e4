#!/usr/bin/env python3
"""Computes left-out.txt as a fixed point: every src/main/java file that does not compile (with what is left
in) is put on the list, until kotlinc and javac are both clean over what remains.
Run from the repo root after `mvn -B generate-sources` (aapt's R in target/generated-sources/r); it resolves the
class path and the AAR classes itself (target/cp.txt, target/classes-aar) whenever pom.xml changed.  Options:
  --keep        start from the current left-out.txt (default)
  --all         start from an empty list (try every file)
  --try F...    take files F (paths or globs under src/main/java) off the list first, then fix
  --dry         print the result, do not write left-out.txt
  --cap N       at most N iterations (default 40)
Prints the errors of the last round of each file it adds into /tmp/fixpoint-<worktree>/errors.txt."""
import glob, os, re, subprocess, sys, shutil, time

ROOT = os.getcwd()
TAG = os.path.basename(ROOT)
WORK = f"/tmp/fixpoint-{TAG}"


def refresh_classpath():
    """When pom.xml changed since the last run: resolve the class path again and rebuild target/classes-aar
    (the AAR classes only) from target/aar after a generate-sources."""
    import zipfile
    pom = os.path.join(ROOT, "pom.xml")
    stamp = os.path.join(ROOT, "target/classes-aar/.pom-stamp")
    cpf = os.path.join(ROOT, "target/cp.txt")
    if os.path.exists(stamp) and os.path.exists(cpf) and os.path.getmtime(stamp) >= os.path.getmtime(pom):
        return open(cpf).read().strip()
    print("pom.xml changed: resolving the class path and AAR classes again", flush=True)
    subprocess.run(["mvn", "-B", "-q", "generate-sources"], cwd=ROOT, check=True)
    subprocess.run(["mvn", "-B", "-q", "dependency:build-classpath", "-Dmdep.outputFile=" + cpf,
                    "-Dmdep.includeScope=compile"], cwd=ROOT, check=True)
    out = os.path.join(ROOT, "target/classes-aar")
    shutil.rmtree(out, ignore_errors=True)
    os.makedirs(out)
    for jar in glob.glob(os.path.join(ROOT, "target/aar/*/classes.jar")) + glob.glob(os.path.join(ROOT, "target/aar/*/libs/*.jar")):
        with zipfile.ZipFile(jar) as z:
            for n in z.namelist():
                if not n.endswith("/") and n != "META-INF/MANIFEST.MF":
                    z.extract(n, out)
    open(stamp, "w").write("")
    return open(cpf).read().strip()

KOTLINC_JARS = None


def kotlin_cp():
    m2 = os.path.expanduser("~/.m2/repository/org/jetbrains")
    jars = []
    for pat in ["kotlin/kotlin-compiler/1.9.25/*.jar", "kotlin/kotlin-stdlib/1.9.25/kotlin-stdlib-1.9.25.jar",
                "kotlin/kotlin-script-runtime/1.9.25/*.jar", "kotlin/kotlin-reflect/1.6.10/*.jar",
                "intellij/deps/trove4j/*/*.jar", "kotlinx/kotlinx-coroutines-core-jvm/*/*.jar",
                "kotlin/kotlin-reflect/*/*.jar", "annotations/13.0/*.jar"]:
        jars += [j for j in glob.glob(os.path.join(m2, pat)) if not j.endswith(("-sources.jar", "-javadoc.jar"))]
    return ":".join(jars)


def read_list():
    p = os.path.join(ROOT, "left-out.txt")
    if not os.path.exists(p):
        return []
    return [l.strip() for l in open(p) if l.strip() and not l.startswith("#")]


def all_sources():
    out = []
    for d, _, fs in os.walk(os.path.join(ROOT, "src/main/java")):
        for f in fs:
            if f.endswith((".java", ".kt")):
                out.append(os.path.relpath(os.path.join(d, f), ROOT))
    return sorted(out)


def files_under(d, ext):
    out = []
    for dd, _, fs in os.walk(d):
        out += [os.path.join(dd, f) for f in fs if f.endswith(ext)]
    return out


def run(cmd, log):
    t = time.time()
    with open(log, "w") as fh:
        rc = subprocess.run(cmd, stdout=fh, stderr=subprocess.STDOUT).returncode
    return rc, time.time() - t


def err_files(log, pat):
    bad, cur = {}, None
    for line in open(log, errors="replace"):
        m = pat.match(line)
        if m:
            cur = bad.setdefault(os.path.abspath(os.path.join(ROOT, m.group(1))), [])
            cur.append(line.rstrip())
        elif cur is not None and line.lstrip().startswith(("symbol:", "location:", "required:", "found:")):
            cur.append("  " + line.strip())
    return bad


def main():
    args = sys.argv[1:]
    left = [] if "--all" in args else read_list()
    cap = int(args[args.index("--cap") + 1]) if "--cap" in args else 40
    if "--try" in args:
        i = args.index("--try") + 1
        tries = []
        while i < len(args) and not args[i].startswith("--"):
            tries.append(args[i]); i += 1
        import fnmatch
        left = [l for l in left if not any(fnmatch.fnmatch(l, t) or l == t or l.startswith(t.rstrip("/") + "/") for t in tries)]
    srcs = all_sources()
    left = set(l for l in left if l in srcs) | set(s for s in srcs if re.search(r"\.\d+\.kt$", s) and s in left)
    os.makedirs(WORK, exist_ok=True)
    kcp = kotlin_cp()
    rdir = os.path.join(ROOT, "target/generated-sources/r")
    stubs = os.path.join(ROOT, "stubs")
    extra_java = files_under(rdir, ".java") + files_under(stubs, ".java")
    extra_kt = files_under(stubs, ".kt")
    libcp = refresh_classpath() + ":" + os.path.join(ROOT, "target/classes-aar")
    errs_all = {}
    for it in range(cap):
        inc = [s for s in srcs if s not in left]
        kt = [os.path.join(ROOT, s) for s in inc if s.endswith(".kt")] + extra_kt
        jv = [os.path.join(ROOT, s) for s in inc if s.endswith(".java")] + extra_java
        kout = os.path.join(WORK, "kt-out")
        shutil.rmtree(kout, ignore_errors=True)
        new = {}
        if kt:
            argf = os.path.join(WORK, "kargs")
            open(argf, "w").write("\n".join(['-d', kout, '-cp', libcp, '-jvm-target', '1.8', '-nowarn',
                                             '-Xnullability-annotations=@android.annotation:warn', '-no-stdlib', '-no-reflect',
                                             '-cp', libcp] + kt + jv))
            rc, dt = run(["java", "-Xmx5g", "-Xss8m", "-cp", kcp, "org.jetbrains.kotlin.cli.jvm.K2JVMCompiler", "@" + argf],
                         os.path.join(WORK, "kotlinc.log"))
            bad = err_files(os.path.join(WORK, "kotlinc.log"), re.compile(r"^([^:\s]+\.kt):\d+:\d+: error:"))
            if rc != 0 and not bad:
                print(open(os.path.join(WORK, "kotlinc.log")).read()[-3000:]); sys.exit(3)
            new.update(bad)
            print(f"[{it}] kotlinc {len(kt)} kt: {len(bad)} files with errors ({dt:.0f}s)", flush=True)
        if not new:
            jout = os.path.join(WORK, "j-out")
            shutil.rmtree(jout, ignore_errors=True)
            argf = os.path.join(WORK, "jargs")
            open(argf, "w").write("\n".join(["-d", jout, "-cp", libcp + ":" + kout, "-proc:none", "-nowarn", "-encoding", "UTF-8",
                                             "-Xmaxerrs", "100000", "-XDshould-stop.ifError=FLOW", "--release", "8"] + jv).replace("--release\n8", "-source\n8\n-target\n8"))
            rc, dt = run(["javac", "-J-Xmx4g", "@" + argf], os.path.join(WORK, "javac.log"))
            bad = err_files(os.path.join(WORK, "javac.log"), re.compile(r"^([^:\s]+\.java):\d+: error:"))
            if rc != 0 and not bad:
                print(open(os.path.join(WORK, "javac.log")).read()[-3000:]); sys.exit(3)
            new.update(bad)
            print(f"[{it}] javac {len(jv)} java: {len(bad)} files with errors ({dt:.0f}s)", flush=True)
        if not new:
            break
        fixed_bad = [f for f in new if not f.startswith(os.path.join(ROOT, "src/main/java"))]
        if fixed_bad:
            print("errors outside src/main/java (fix these by hand):")
            for f in fixed_bad:
                print("\n".join(new[f][:5]))
            sys.exit(4)
        for f in new:
            r = os.path.relpath(f, ROOT)
            left.add(r)
            errs_all[r] = new[f]
    with open(os.path.join(WORK, "errors.txt"), "w") as fh:
        for f in sorted(errs_all):
            fh.write(f + "\n" + "\n".join("    " + e for e in errs_all[f][:24]) + "\n")
    res = sorted(left)
    print(f"left out: {len(res)} of {len(srcs)}; errors of added files in {WORK}/errors.txt")
    if "--dry" not in args:
        open(os.path.join(ROOT, "left-out.txt"), "w").write("\n".join(res) + "\n")


main()
