#!/usr/bin/env bash
# Unpacks the AAR libraries, puts their classes on the class path (target/classes)
# and compiles src/main/res with their res/ into target/res/resources.ap_ and R sources.
set -euo pipefail
cd "$(dirname "$0")/.."
t=target; aars=$t/aars; out=$t/generated-sources/r
rm -rf "$aars" "$out"; mkdir -p "$aars" "$out" "$t/classes" "$t/res"
res=(); pkgs=()
for aar in $(tr ':' '\n' < "$t/aars.txt"); do
  d=$aars/$(basename "$aar" .aar)
  unzip -q -o "$aar" -d "$d"
  [ -f "$d/classes.jar" ] && unzip -q -o "$d/classes.jar" -d "$t/classes" -x 'META-INF/*' 2>/dev/null || true
  for j in "$d"/libs/*.jar; do [ -f "$j" ] && unzip -q -o "$j" -d "$t/classes" -x 'META-INF/*' 2>/dev/null || true; done
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    # aapt v1 doesn't know aapt2's <id name="x"/> inside values
    find "$d/res" -name '*.xml' -path '*values*' -exec sed -i 's#<id name="\([^"]*\)"/>#<item type="id" name="\1"/>#g' {} +
    res+=(-S "$d/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk -S src/main/res "${res[@]}" \
  --extra-packages "$extra" -J "$out" -F "$t/res/resources.ap_"
