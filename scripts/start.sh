#!/bin/sh
# Starts the app under Robolectric with the camera stand-in; actions come from standard input
# (see README). An optional argument is the stand-in's port.
set -e
cd "$(dirname "$0")/.."
sh scripts/install-build-deps.sh
mvn -q -B test-compile dependency:build-classpath -Dmdep.outputFile=target/test-cp.txt -Dmdep.includeScope=test >&2
exec java --add-opens=java.base/java.io=ALL-UNNAMED -Drobolectric.usePreinstrumentedJars=false -cp "target/test-classes:target/classes:$(cat target/test-cp.txt)" com.mimevex.dv2.host.AppRunner "$@"
