#!/usr/bin/env bash
# Build step run by maven-antrun-plugin in generate-sources (there is no Android Gradle plugin here):
# unpacks the Android libraries (AARs) that maven-dependency-plugin copied to target/aar/{main,test},
# links the app's and the libraries' resources with aapt, compiles the libraries' R classes and
# tells Robolectric where the resource package is.
set -euo pipefail
base=$1
t=$base/target
work=$t/aar-unpacked
gen=$t/generated-r
rm -rf "$work" "$gen"
mkdir -p "$work" "$gen/java" "$t/classes" "$t/test-classes/com/android/tools"

res_args=()
packages=()
test_entries=""
for scope in main test; do
  classes=$t/classes
  [ "$scope" = test ] && classes=$t/test-classes
  for aar in "$t/aar/$scope"/*.aar; do
    name=$(basename "$aar" .aar)
    dir=$work/$scope/$name
    mkdir -p "$dir"
    unzip -qo "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -f "$jar" ] && unzip -qqo "$jar" -d "$classes"
    done
    if [ "$scope" = main ]; then
      if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        # aapt v1 knows neither android:lStar (API 31) nor aapt2's short <id name="x"/>.
        find "$dir/res" -path '*/values*/*.xml' -exec sed -i \
          -e 's|<attr name="android:lStar"/>|<attr name="android_lStar" format="float"/>|g' \
          -e 's|<id name="\([^"]*\)"/>|<item name="\1" type="id"/>|g' {} +
        res_args+=(-S "$dir/res")
      fi
      if [ -s "$dir/R.txt" ]; then
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
      fi
    elif [[ $name == ui-test-manifest-* ]]; then
      # Its <application> entry: the ComponentActivity that createComposeRule() starts.
      test_entries+=$(python3 -c 'import re,sys
m=re.search(r"<application[^>]*?(?:/>|>(.*?)</application>)", open(sys.argv[1]).read(), re.S)
print(m.group(1) or "" if m else "")' "$dir/AndroidManifest.xml")
    fi
  done
done

manifest=$gen/AndroidManifest.xml
python3 - "$base/src/main/AndroidManifest.xml" "$manifest" "$test_entries" <<'EOF'
import sys
src, dst, extra = sys.argv[1], sys.argv[2], sys.argv[3]
text = open(src).read()
i = text.rindex("</application>")
open(dst, "w").write(text[:i] + extra + "\n    " + text[i:])
EOF

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M "$manifest" -S "$base/src/main/res" "${res_args[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J "$gen/java" -F "$t/resources.ap_" \
  --extra-packages "$extra"

# The app's own R and accompanist's are sources of the project; aapt's copies of them are left out.
find "$gen/java" -name R.java \
  ! -path '*/com/quanerex/vpn/R.java' ! -path '*/com/google/accompanist/drawablepainter/R.java' \
  > "$gen/sources.txt"
javac -nowarn -d "$t/classes" @"$gen/sources.txt"

echo "android_resource_apk=$t/resources.ap_" > "$t/test-classes/com/android/tools/test_config.properties"
