#!/usr/bin/env bash
# Start command: stands in for the device launching the app. Builds the app with Maven and runs
# stubs/start/standin/start/StartApp in Robolectric with the stand-in servers of stubs/server, printing
# what each screen shows. Extra arguments go to Maven (e.g. -Dstart.quiet.ms=12000 -Dstart.max.ms=60000).
set -euo pipefail
cd "$(dirname "$0")/.."
exec mvn -q -B -Pstart test "$@"
