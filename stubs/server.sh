#!/usr/bin/env bash
# Runs the stand-in servers of stubs/server on their own (outside Robolectric), for trying them with curl:
#   curl --resolve www.google.com:443:127.0.0.1 --cacert <PEM of target/tls/server.crt> 'https://www.google.com/search?q=blue&tbm=isch'
# Needs root for port 443 (or a port as first argument) and the certificate of tools/test-tls.sh.
set -euo pipefail
cd "$(dirname "$0")/.."
bash tools/test-tls.sh target/tls >/dev/null 2>&1
OUT=target/stub-server
mkdir -p "$OUT"
javac -d "$OUT" --release 17 stubs/server/standin/*.java
exec java -Dstub.server.log=true -Dstub.tls.dir=target/tls -cp "$OUT:stubs/data" standin.StandInServer "$@"
