#!/bin/sh
# Stand-in for a web browser, for tests and tries of the alternate-browser preference of LaunchBrowserHelper: it
# opens nothing and records each URL it is started with, one a line, in $BROWSER_STANDIN_LOG or else in
# opened-urls.log beside this script.
printf '%s\n' "$*" >> "${BROWSER_STANDIN_LOG:-$(dirname "$0")/opened-urls.log}"
