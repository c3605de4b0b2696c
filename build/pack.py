#!/usr/bin/env python3
"""Build step (generate-resources): unpacks the AARs' classes.jar and packs src/main/res with aapt
into target/resources.ap_, pinning every resource to the id that R.java gives it."""
import os, re, shutil, subprocess, sys, zipfile

base, target = sys.argv[1], sys.argv[2]
FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk"

# 1. AARs: main ones into target/classes, test ones as a jar for surefire
for folder, into_classes in (("aar", True), ("test-aar", False)):
    d = os.path.join(target, folder)
    for aar in sorted(os.listdir(d)) if os.path.isdir(d) else []:
        if not aar.endswith(".aar"):
            continue
        with zipfile.ZipFile(os.path.join(d, aar)) as z:
            data = z.read("classes.jar")
        if into_classes:
            jar = os.path.join(d, aar[:-4] + "-classes.jar")
            open(jar, "wb").write(data)
            zipfile.ZipFile(jar).extractall(os.path.join(target, "classes"))
        else:
            open(os.path.join(d, aar.split("-")[0] + "-classes.jar"), "wb").write(data)

# 2. resources
r_java = open(os.path.join(base, "src/main/java/com/kk/yingyu100/R.java"), encoding="utf-8").read()
ids = {}
for block in re.finditer(r"public static final class (\w+) \{(.*?)\n\t\}", r_java, re.S):
    if block.group(1) == "styleable":
        continue
    for name, value in re.findall(r"int (\w+) = (0x[0-9a-f]+);", block.group(2)):
        ids[(block.group(1), name)] = value

gen = os.path.join(target, "res-gen")
shutil.rmtree(gen, ignore_errors=True)
os.makedirs(os.path.join(gen, "values"))
with open(os.path.join(gen, "values", "ids.xml"), "w") as f:
    f.write("<resources>\n" + "".join('  <item type="id" name="%s"/>\n' % n for t, n in ids if t == "id") + "</resources>\n")

def aapt(out, *extra):
    cmd = ["aapt", "package", "-f", "--auto-add-overlay", "-M", os.path.join(base, "src/main/AndroidManifest.xml"),
           "-I", FRAMEWORK, "-F", out, *extra, "-S", gen, "-S", os.path.join(base, "src/main/res")]
    assets = os.path.join(base, "src/main/assets")
    if os.path.isdir(assets):
        cmd += ["-A", assets]
    subprocess.run(cmd, check=True)

first = os.path.join(target, "resources-unpinned.ap_")
aapt(first)
dump = subprocess.run(["aapt", "dump", "resources", first], capture_output=True, text=True, check=True).stdout
present = set(re.findall(r"spec resource 0x[0-9a-f]+ [\w.]+:(\w+)/([\w.]+):", dump))
public = []
for t, name in sorted(present):
    value = ids.get((t, name.replace(".", "_")))
    if value is None:
        sys.exit("resource %s/%s is not in R.java" % (t, name))
    public.append('  <public type="%s" name="%s" id="%s"/>\n' % (t, name, value))
with open(os.path.join(gen, "values", "public.xml"), "w") as f:
    f.write("<resources>\n" + "".join(public) + "</resources>\n")
aapt(os.path.join(target, "resources.ap_"))
