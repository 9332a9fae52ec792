#!/usr/bin/env bash
# Android resource + AAR step for the Maven build (there is no Gradle/AGP here).
# Run by maven-antrun-plugin in generate-sources:
#   android-resources.sh BASEDIR TARGET JAVA_HOME APP_R_PACKAGES
# Inputs: TARGET/aar/main.classpath and TARGET/aar/test.classpath, written just before by
#         dependency:build-classpath (includeTypes=aar), in Maven's dependency order.
# Does:
#  1. unpacks each AAR once into TARGET/aar/exploded/ (and its classes.jar + libs/*.jar)
#  2. copies those classes of main AARs into TARGET/classes and of test-only AARs into
#     TARGET/test-classes (so kotlinc, javac and surefire all see them, no classpath hacks)
#  3. aapt: app res + every AAR's res (app first = highest priority, --auto-add-overlay) against
#     framework-res.apk (API 29) -> TARGET/android/app.ap_ and R.java with the same ids for the
#     manifest package, APP_R_PACKAGES (colon list) and every AAR package whose R class the
#     AAR bytecode refers to (AARs ship no R classes)
#  4. writes com/android/tools/test_config.properties (read by RobolectricTestRunner)
set -euo pipefail

basedir=$1 target=$2 java_home=$3 app_r_packages=${4:-}
AAPT=${AAPT:-aapt}
FRAMEWORK_RES=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
manifest_in=$basedir/src/main/AndroidManifest.xml

command -v "$AAPT" >/dev/null ||
  { echo "error: aapt not found: run ./build.sh or apt-get install -y aapt android-framework-res" >&2; exit 1; }
[ -f "$FRAMEWORK_RES" ] ||
  { echo "error: $FRAMEWORK_RES missing: apt-get install -y android-framework-res" >&2; exit 1; }

aar_dir=$target/aar
android_dir=$target/android
gen_dir=$target/generated-sources/r
mkdir -p "$aar_dir/exploded" "$android_dir" "$target/classes" "$target/test-classes/com/android/tools"
rm -rf "$gen_dir"; mkdir -p "$gen_dir"

unzip_into() { # archive destdir
  mkdir -p "$2"
  if command -v unzip >/dev/null; then unzip -qo "$1" -d "$2"
  else (cd "$2" && "$java_home/bin/jar" xf "$1"); fi
}
# AAR res is written for aapt2; rewrite the two aapt2-only forms that aapt (1) rejects:
#  <id name="x"/>                          -> <item type="id" name="x"/>
#  <attr format=".." name="android:x"/>    -> <attr name="android:x"/> (a framework attr is referenced, not defined)
aapt1_compat() { # res-dir
  find "$1" -path '*/values*' -name '*.xml' -exec sed -i -E \
    -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
    -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' \
    -e 's#<attr name="(android:[^"]*)" format="[^"]*"#<attr name="\1"#g' {} +
}
manifest_package() { sed -n 's/.*package="\([^"]*\)".*/\1/p' "$1" | head -n 1; }

res_args=(-S "$basedir/src/main/res")
asset_args=()
[ -d "$basedir/src/main/assets" ] && asset_args=(-A "$basedir/src/main/assets")

main_class_dirs=()
explode() { # classpath-file classes-dir main|test
  [ -s "$1" ] || return 0
  local aar name dir jar
  while IFS= read -r aar; do
    [ -n "$aar" ] || continue
    name=$(basename "$aar" .aar)-$(printf '%s' "$aar" | cksum | cut -d' ' -f1)
    dir=$aar_dir/exploded/$name
    if [ ! -f "$dir/.unpacked" ]; then
      rm -rf "$dir"; unzip_into "$aar" "$dir"
      [ -d "$dir/res" ] && aapt1_compat "$dir/res"
      for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip_into "$jar" "$dir/jar-classes"
      done
      touch "$dir/.unpacked"
    fi
    [ -d "$dir/jar-classes" ] && cp -R "$dir/jar-classes/." "$2/"
    [ "$3" = main ] || continue
    [ -d "$dir/jar-classes" ] && main_class_dirs+=("$dir/jar-classes")
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then res_args+=(-S "$dir/res"); fi
    manifest_package "$dir/AndroidManifest.xml" >> "$aar_dir/packages.txt"
  done < <(tr ':' '\n' < "$1")
}
: > "$aar_dir/packages.txt"
explode "$aar_dir/main.classpath" "$target/classes" main
explode "$aar_dir/test.classpath" "$target/test-classes" test

# R classes that library bytecode refers to (e.g. androidx/appcompat/R$styleable): AARs ship no R
sed 's#\.#/#g; s#$#/R$#' "$aar_dir/packages.txt" > "$aar_dir/r-patterns.txt"
lib_r_packages=$( (grep -rhoaF -f "$aar_dir/r-patterns.txt" "${main_class_dirs[@]}" || true) |
  sed 's#/R\$$##; s#/#.#g' | sort -u)

app_package=$(manifest_package "$manifest_in")
# no manifest merger: only the app's own manifest, with ${applicationId} filled in
sed "s/\${applicationId}/$app_package/g" "$manifest_in" > "$android_dir/AndroidManifest.xml"

IFS=: read -r -a extra <<< "$app_r_packages"
extra_packages=$(printf '%s\n' "${extra[@]}" $lib_r_packages |
  awk -v app="$app_package" 'NF && $0 != app && !seen[$0]++' | paste -sd: -)

"$AAPT" package -f -m --auto-add-overlay \
  -M "$android_dir/AndroidManifest.xml" \
  -I "$FRAMEWORK_RES" \
  "${res_args[@]}" "${asset_args[@]}" \
  -J "$gen_dir" \
  -F "$android_dir/app.ap_" \
  --extra-packages "$extra_packages"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$android_dir/app.ap_
android_merged_manifest=$android_dir/AndroidManifest.xml
android_custom_package=$app_package
PROPS
echo "android-resources: $(( ${#res_args[@]} / 2 )) res dirs, R for $app_package:$extra_packages"
