#!/usr/bin/env bash
# Unpacks the AARs that Maven copied into target/aars (classes onto the class path, res for aapt),
# then runs Debian's aapt over src/main/res and the AARs' res: R.java for every package the code
# imports, and target/resources.ap_ (resources, binary manifest, assets) that Robolectric reads.
set -euo pipefail
base=$(cd "$(dirname "$0")/.." && pwd)
t=$base/target
mkdir -p "$t/classes" "$t/generated-sources/r" "$t/aars"
res_args=(-S "$base/src/main/res")
pkgs=(org.norridor.common com.renvaria.core com.renvaria.login com.renvaria.desktop
      com.renvaria.module_attendance com.renvaria.module_attendance_cn com.rendara)
for aar in "$t"/aars/*.aar; do
  d=${aar%.aar}
  if [ ! -d "$d" ]; then
    mkdir -p "$d" && unzip -qo "$aar" -d "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
      if [ -f "$j" ]; then unzip -qo "$j" -d "$t/classes" -x 'META-INF/*' >/dev/null || [ $? -eq 11 ]; fi
    done
  fi
  name=$(basename "$d")
  case "$name" in androidx.*) continue ;; esac   # classes only: the support res already holds their attrs
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then res_args+=(-S "$d/res"); fi
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -n "$p" ] && pkgs+=("$p")
done
mkdir -p "$t/test-classes"
for aar in "$t"/test-aars/*.aar; do
  [ -f "$aar" ] || continue
  unzip -p "$aar" classes.jar > "$t/test-aar.jar" && { unzip -qo "$t/test-aar.jar" -d "$t/test-classes" -x 'META-INF/*' >/dev/null || [ $? -eq 11 ]; }
done
rm -f "$t/test-aar.jar"
assets=()
[ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: -)
aapt package -f -m --auto-add-overlay --no-version-vectors -M "$base/src/main/AndroidManifest.xml" "${assets[@]}" \
  "${res_args[@]}" -I /usr/share/android-framework-res/framework-res.apk \
  -J "$t/generated-sources/r" --extra-packages "$extra" -F "$t/resources.ap_"
