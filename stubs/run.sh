#!/bin/sh
# Starts the camera stand-in alone: stubs/run.sh [port] [V3] (default port 8082, V316 layout).
cd "$(dirname "$0")/.." || exit 1
M=$HOME/.m2/repository
CP=$M/org/xerial/sqlite-jdbc/3.54.1.0/sqlite-jdbc-3.54.1.0.jar:$M/org/robolectric/android-all/15-robolectric-14663667-2/android-all-15-robolectric-14663667-2.jar
OUT=${TMPDIR:-/tmp}/camera-stand-in-classes
javac -nowarn -d "$OUT" -cp "$CP" stubs/java/camera/stub/*.java src/main/java/app/config/CameraProtocol.java &&
    exec java -cp "$OUT:$CP" camera.stub.CameraStandIn "$@"
