#!/usr/bin/env bash
# Called by exec-maven-plugin in generate-sources.
#  1. explodes the AARs copied by maven-dependency-plugin (target/aar-files[-test]/*.aar)
#     into target/aars[-test]/<groupId>.<artifactId>/, and their classes.jar (+ libs/*.jar) into
#     target/classes (main AARs) or target/test-classes (test-only AARs such as androidx.test:monitor)
#  2. runs aapt ONCE: R.java for the app + every AAR package (--extra-packages), and the
#     compiled resources APK for Robolectric, so R ids and resources.ap_ always agree
#  3. writes Robolectric's com/android/tools/test_config.properties
# Usage: android-prepare.sh <project.basedir> <project.build.directory>
set -euo pipefail
BASE="$1"; BUILD="$2"
FRAMEWORK_RES="${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}"
MANIFEST="$BASE/src/main/AndroidManifest.xml"
GEN="$BUILD/generated-sources/r"
APK="$BUILD/resources.ap_"
TESTCFG="$BUILD/generated-test-resources/robolectric/com/android/tools"

command -v aapt >/dev/null || { echo "aapt not found: apt-get install aapt android-framework-res" >&2; exit 1; }
[ -f "$FRAMEWORK_RES" ] || { echo "$FRAMEWORK_RES missing: apt-get install android-framework-res" >&2; exit 1; }

extract() {  # extract <zip> <destdir> : unzip if present, else the JDK's jar tool
  mkdir -p "$2"
  if command -v unzip >/dev/null; then unzip -q -o "$1" -d "$2"
  else (cd "$2" && jar xf "$1"); fi
  rm -f "$2/META-INF/MANIFEST.MF"   # keep META-INF/*.kotlin_module and services, drop the manifest
}

explode() {  # explode <aar-files dir> <aars dir> <classes dir>
  local src="$1" dst="$2" classes="$3" aar name d
  [ -d "$src" ] || return 0
  for d in "$dst"/*/; do   # AAR no longer a dependency: drop its res (its classes stay until 'mvn clean')
    [ -d "$d" ] && [ ! -e "$src/$(basename "$d").aar" ] && rm -rf "$d"
  done
  for aar in "$src"/*.aar; do
    [ -e "$aar" ] || continue
    name="$(basename "$aar" .aar)"
    if [ ! -f "$dst/$name/.stamp" ] || [ "$aar" -nt "$dst/$name/.stamp" ]; then
      rm -rf "${dst:?}/$name"; extract "$aar" "$dst/$name"
      [ -f "$dst/$name/classes.jar" ] && extract "$dst/$name/classes.jar" "$classes"
      for j in "$dst/$name"/libs/*.jar; do [ -e "$j" ] && extract "$j" "$classes"; done
      touch "$dst/$name/.stamp"
    fi
  done
}
explode "$BUILD/aar-files"      "$BUILD/aars"      "$BUILD/classes"
explode "$BUILD/aar-files-test" "$BUILD/aars-test" "$BUILD/test-classes"

pkg_of() { sed -n 's/.*package="\([^"]*\)".*/\1/p' "$1" | head -n1; }
app_pkg="$(pkg_of "$MANIFEST")"
res_args=(-S "$BASE/src/main/res")      # app res first
# the project's other R packages (its helper libraries and the IM stand-in) share the app's res
pkgs=(com.selrerel com.dalnofen.gallery com.hyphenate.easeui)
for d in "$BUILD"/aars/*/; do
  d="${d%/}"
  [ -f "$d/AndroidManifest.xml" ] || continue
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then res_args+=(-S "$d/res"); fi
  p="$(pkg_of "$d/AndroidManifest.xml")"
  if [ -n "$p" ] && [ "$p" != "$app_pkg" ]; then pkgs+=("$p"); fi
done
extra="$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: -)"

rm -rf "$GEN"; mkdir -p "$GEN" "$TESTCFG"
cmd=(aapt package -f -m --auto-add-overlay --no-version-vectors
     -M "$MANIFEST" "${res_args[@]}" -I "$FRAMEWORK_RES"
     -J "$GEN" -F "$APK")
[ -n "$extra" ] && cmd+=(--extra-packages "$extra")
[ -d "$BASE/src/main/assets" ] && cmd+=(-A "$BASE/src/main/assets")
printf '%q ' "${cmd[@]}" > "$BUILD/aapt-command.txt"; echo >> "$BUILD/aapt-command.txt"
"${cmd[@]}"

# Robolectric 4.18.1 (DefaultManifestFactory) reads exactly these three keys; assets travel inside the apk (-A)
cat > "$TESTCFG/test_config.properties" <<PROPS
android_resource_apk=$APK
android_merged_manifest=$MANIFEST
android_custom_package=$app_pkg
PROPS
