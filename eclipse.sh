#!/usr/bin/env bash
# Builds the plug-ins and the stand-ins under stubs/, assembles an Eclipse runtime from Maven
# Central in target/runtime and starts it:
#   ./eclipse.sh [WORKSPACE]   the Eclipse IDE workbench on WORKSPACE (default: ./workspace)
#   ./eclipse.sh test          the tests, inside the workbench, on a new workspace
set -euo pipefail
cd "$(dirname "$0")"
ROOT=$PWD
JAVA_HOME=$(ls -d /usr/lib/jvm/temurin-25-jdk-* | head -n 1)
export JAVA_HOME
OUT=$ROOT/target/runtime
PLUGINS=$OUT/plugins

rm -rf "$OUT"
mkdir -p "$PLUGINS" "$OUT/configuration"
mvn -B -q package dependency:copy-dependencies -Dmdep.prependGroupId=true -DexcludeGroupIds=it.ellavo \
    -DoutputDirectory="$PLUGINS"
cp it.ellavo.byADL/target/*.jar it.ellavo.dually/target/*.jar stubs/*/target/*.jar "$PLUGINS"
if [ "${1:-}" = test ]; then
    cp tests/target/*.jar "$PLUGINS"
    APPLICATION=it.ellavo.tests.application
    WORKSPACE=$ROOT/target/test-workspace
    rm -rf "$WORKSPACE"
else
    APPLICATION=org.eclipse.ui.ide.workbench
    WORKSPACE=$(realpath -m "${1:-$ROOT/workspace}")
fi

# The packages of a jar, comma separated, each followed by $2.
packages() {
    unzip -Z1 "$1" | { grep '\.class$' || true; } | sed 's|/[^/]*$||' | sort -u | tr / . | sed "s/\$/$2/" | paste -sd, -
}
# A manifest header, folded to lines of at most 72 bytes.
header() {
    printf '%s: %s\n' "$1" "$2" | fold -w 70 | sed '2,$s/^/ /'
}

# Plain jars become bundles named as their users require them.
for jar in "$PLUGINS"/*.jar; do
    file=$(basename "$jar" .jar)
    case $file in
        org.apache.xmlgraphics.batik-*) name=$(echo "${file%-*}" | sed 's/^org.apache.xmlgraphics.batik-/org.apache.batik./; s/-/./g') ;;
        org.apache.xmlgraphics.xmlgraphics-commons-*) name=org.apache.xmlgraphics ;;
        junit.junit-*) name=org.junit ;;
        org.hamcrest.hamcrest-core-*) name=org.hamcrest.core ;;
        *) continue ;;
    esac
    { header Bundle-ManifestVersion 2; header Bundle-SymbolicName "$name"; header Bundle-Version "${file##*-}"
      exports=$(packages "$jar" ''); [ -z "$exports" ] || header Export-Package "$exports"
      header DynamicImport-Package '*'; } > "$OUT/manifest"
    "$JAVA_HOME/bin/jar" ufm "$jar" "$OUT/manifest" 2> /dev/null
done
rm "$PLUGINS"/org.codehaus.mojo.animal-sniffer-annotations-*.jar
# The launcher, which shuts the framework down when the application ends, and the CSS parser's API
# stay on the class path; the framework is loaded beneath them.
mv "$PLUGINS"/org.eclipse.platform.org.eclipse.equinox.launcher-*.jar "$OUT/launcher.jar"
mv "$PLUGINS"/org.eclipse.platform.org.eclipse.osgi-*.jar "$OUT/org.eclipse.osgi.jar"
mv "$PLUGINS"/xml-apis.xml-apis-ext-*.jar "$OUT/xml-apis-ext.jar"

bundles=()
for jar in "$PLUGINS"/*.jar; do
    case $(basename "$jar") in
        *.felix.scr-*|*.equinox.common-*|*.equinox.event-*|*.spifly.dynamic.bundle-*) start=@2:start ;;
        *.core.runtime-*) start=@start ;;
        *) start= ;;
    esac
    bundles+=("reference:file:$jar$start")
done
{
    echo "osgi.bundles=$(IFS=,; echo "${bundles[*]}")"
    echo "osgi.bundles.defaultStartLevel=4"
    echo "eclipse.application=$APPLICATION"
} > "$OUT/configuration/config.ini"

# Starts the framework, the command given before it, if any.
run() {
    "$@" "$JAVA_HOME/bin/java" -cp "$OUT/launcher.jar:$OUT/xml-apis-ext.jar" \
        -Dosgi.framework="file:$OUT/org.eclipse.osgi.jar" -Dosgi.frameworkParentClassloader=app \
        -Dorg.osgi.framework.system.packages.extra="$(packages "$OUT/xml-apis-ext.jar" ';version="1.3.0"')" \
        org.eclipse.equinox.launcher.Main -configuration "file:$OUT/configuration" \
        -data "$WORKSPACE" -consoleLog
}
if [ "$APPLICATION" = org.eclipse.ui.ide.workbench ]; then
    run
    exit
fi

# The tests: under a display of their own where none is set; they pass when their closing line says so.
if [ -z "${DISPLAY:-}" ]; then
    Xvfb :77 -screen 0 1280x1024x24 > /dev/null 2>&1 &
    XVFB=$!
    trap 'kill $XVFB' EXIT
    export DISPLAY=:77
    sleep 2
fi
run timeout 1800 2>&1 | tee "$OUT/test.log"
grep -E '^[0-9]+ passed, [0-9]+ failed$' "$OUT/test.log" | tail -n 1 | grep -q ' 0 failed$'
