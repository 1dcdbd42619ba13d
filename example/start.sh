#!/usr/bin/env bash
# Starts the example: an Eclipse workbench window with the widget plug-in and the example plug-in installed and the
# example's devices view open. Run the README's build command first: it mirrors every bundle the two plug-ins need
# into example/target/target-platform-repository and copies the Equinox launcher to example/target/launcher.
set -euo pipefail
cd "$(dirname "$0")"
repository=$PWD/target/target-platform-repository
run=$PWD/run
mkdir -p "$run/configuration"

bundles=""
for jar in "$repository"/plugins/*.jar; do
	name=$(basename "$jar")
	case "${name%%_*}" in
		org.eclipse.osgi) continue ;;
		org.apache.felix.scr | org.eclipse.equinox.common | org.eclipse.equinox.event) start=@2:start ;;
		org.eclipse.core.runtime) start=@start ;;
		*) start="" ;;
	esac
	bundles="$bundles${bundles:+,}reference:file:$jar$start"
done
printf 'osgi.bundles=%s\nosgi.bundles.defaultStartLevel=4\n' "$bundles" > "$run/configuration/config.ini"

exec java -jar target/launcher/org.eclipse.equinox.launcher.jar -install "$repository" -clean -clearPersistedState \
	-configuration "$run/configuration" -data "$run/workspace" \
	-application com.obmenix.isxc.widgetutils.example.application -consoleLog "$@"
