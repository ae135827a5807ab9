#!/usr/bin/env bash
# Quick whole-tree compile check for development: `build/check.sh NAME [FILELIST]` generates R and
# runs javac over src/main/java and stubs/ (or over the files listed in FILELIST) into
# /tmp/check-NAME, errors in /tmp/check-NAME/errors.log. Needs one `mvn generate-sources` first.
set -uo pipefail
cd "$(dirname "$0")/.."
name="${1:-dev}"; out="/tmp/check-$name"
rm -rf "$out"; mkdir -p "$out/classes" "$out/r"
res=(); for d in target/aars/*/res; do [ -d "$d" ] && res+=(-S "$d"); done
aapt package -f -m --auto-add-overlay -J "$out/r" -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" --extra-packages com.quavotix.common.image:com.bc.loader \
  -I /usr/share/android-framework-res/framework-res.apk > "$out/aapt.log" 2>&1 || { cat "$out/aapt.log"; exit 1; }
if [ -n "${2:-}" ]; then cp "$2" "$out/files"; else find src/main/java stubs -name '*.java' 2>/dev/null > "$out/files"; fi
find "$out/r" -name '*.java' >> "$out/files"
javac -nowarn -Xmaxerrs 100000 -encoding UTF-8 -proc:none -d "$out/classes" \
  -cp "$(cat target/cp.txt):target/classes" @"$out/files" > "$out/errors.log" 2>&1
echo "$(grep -c ': error:' "$out/errors.log") errors in $(grep ': error:' "$out/errors.log" | cut -d: -f1 | sort -u | wc -l) files; log: $out/errors.log"
