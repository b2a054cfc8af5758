#!/usr/bin/env bash
# Builds and starts the game (GameDesktop) with assets/ as the working directory.
# On arm64, LWJGL 2 has no native in its jars: Debian's liblwjgl-java-jni provides it, linked
# under the name the backend extracts, in a folder put first on the class path.
set -euo pipefail
cd "$(dirname "$0")"
mvn -q -B compile dependency:build-classpath -Dmdep.outputFile=target/cp.txt
mkdir -p target/natives
if [ "$(uname -m)" = aarch64 ]; then ln -sf /usr/lib/jni/liblwjgl.so target/natives/liblwjgl64.so; fi
cd assets
exec java -cp "../target/natives:../target/classes:$(cat ../target/cp.txt)" GameDesktop "$@"
