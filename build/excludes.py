#!/usr/bin/env python3
"""Development helper: finds the first-commit files that compile with what the tree holds (javac
to a fixed point) and rewrites the compiler plugin's exclude list in pom.xml with the others."""
import os, re, subprocess, sys
os.chdir(os.path.join(os.path.dirname(os.path.abspath(__file__)), ".."))
ROOT = "src/main/java/"
main = sorted(os.path.join(d, f)[len(ROOT):] for d, _, fs in os.walk(ROOT) for f in fs if f.endswith(".java"))
stubs = sorted(os.path.join(d, f) for d, _, fs in os.walk("stubs") for f in fs if f.endswith(".java"))
keep = set(main)
while True:
    with open("/tmp/excl-files", "w") as f:
        f.write("\n".join([ROOT + p for p in sorted(keep)] + stubs) + "\n")
    subprocess.run(["build/check.sh", "excl", "/tmp/excl-files"], stdout=subprocess.DEVNULL)
    log = open("/tmp/check-excl/errors.log", encoding="utf-8", errors="replace").read()
    bad = {m[len(ROOT):] for m in re.findall(r"^(\S+\.java):\d+: error:", log, re.M) if m.startswith(ROOT)}
    other = [m for m in re.findall(r"^(\S+\.java):\d+: error:", log, re.M) if not m.startswith(ROOT)]
    if other:
        print("errors outside src/main/java:", sorted(set(other))[:20])
    if not bad & keep:
        break
    keep -= bad
out = sorted(set(main) - keep)
pom = open("pom.xml").read()
lines = "".join(f"            <exclude>{p}</exclude>\n" for p in out)
pom = re.sub(r"(<!-- Files of the first commit that do not compile yet;[^\n]*\n)(.*?)(\s*</excludes>)",
             lambda m: m.group(1) + "            <exclude>com/cmcm/**</exclude>\n" + lines.rstrip("\n") + m.group(3),
             pom, flags=re.S)
open("pom.xml", "w").write(pom)
print(f"{len(keep)} of {len(main)} files compile; {len(out)} excluded")
