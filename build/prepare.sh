#!/usr/bin/env bash
# Build step run by Maven (generate-sources): copies the compiled sources, unpacks the
# Android libraries (aar) onto the classpath, and makes R and the resource package with aapt.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target

# 1. Sources: src/main/java less the files named in build/not-compiled.txt
rm -rf $T/compile-src && mkdir -p $T/compile-src
excludes=$(mktemp)
grep -v '^\s*#' build/not-compiled.txt | sed '/^\s*$/d' > "$excludes" || true
(cd src/main/java && find . -type f | sed 's|^\./||' | grep -vxF -f "$excludes" | tar -cf - -T -) | tar -xf - -C $T/compile-src
rm -f "$excludes"

# 2. Libraries: each aar unpacked once; its classes onto target/classes
mkdir -p $T/aar $T/classes
packages=()
res_dirs=()
for aar in $T/aars/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$T/aar/$name
  if [ ! -f "$dir/.done" ]; then
    rm -rf "$dir" && mkdir -p "$dir"
    (cd "$dir" && jar xf "../../../$aar")
    if [ -d "$dir/res" ]; then
      # aapt v1 does not read these aapt2 spellings
      grep -rlE '<id name=|<attr (format="[^"]*" )?name="android:[^"]*"( format=)?' "$dir/res" > "$dir/.rewrite" || true
      while read -r f; do
        sed -i -E 's|<id name="([^"]*)"\s*/>|<item type="id" name="\1"/>|g; s|(<attr name="android:[^"]*") format="[^"]*"|\1|g; s|<attr format="[^"]*" (name="android:[^"]*")|<attr \1|g' "$f"
      done < "$dir/.rewrite"
      if [ -f "$dir/R.txt" ] && grep -rq '"@id/' "$dir/res/layout" 2>/dev/null; then
        { echo '<?xml version="1.0" encoding="utf-8"?><resources>'
          awk '$2=="id"{print "<item type=\"id\" name=\"" $3 "\"/>"}' "$dir/R.txt"
          echo '</resources>'; } > "$dir/res/values/zz_declared_ids.xml"
      fi
    fi
    touch "$dir/.done"
  fi
  if [ ! -f "$T/classes/.lib-$name" ]; then
    for j in "$dir"/classes.jar "$dir"/libs/*.jar; do
      if [ -f "$j" ]; then (cd $T/classes && jar xf "../../$j" && rm -rf META-INF/*.SF META-INF/*.RSA); fi
    done
    touch "$T/classes/.lib-$name"
  fi
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
  if [ -d "$dir/res" ]; then res_dirs+=(-S "$dir/res"); fi
  [ -n "$pkg" ] && packages+=("$pkg")
done

# 3. Resources: R for the app, its base ui package and every library package
mkdir -p $T/generated-sources/r src/main/assets
extra=$(printf '%s\n' com.cyterix.baseui "${packages[@]}" | sort -u | paste -sd: -)
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk \
  -S src/main/res "${res_dirs[@]}" -A src/main/assets \
  -J $T/generated-sources/r --extra-packages "$extra" -F $T/resources.ap_

# 4. Robolectric reads the app's resources through this file
cfg=$T/generated-test-resources/robolectric/com/android/tools
mkdir -p $cfg
here=$(pwd)
cat > $cfg/test_config.properties <<PROPS
android_merged_manifest=$here/src/main/AndroidManifest.xml
android_merged_resources=$here/src/main/res
android_merged_assets=$here/src/main/assets
android_resource_apk=$here/$T/resources.ap_
android_custom_package=com.cyterix.appbase
PROPS
