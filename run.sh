#!/usr/bin/env bash
# Starts the stand-in host with one loader's mod jar, in run/<loader>/ (its game folder).
#   ./run.sh fabric|forge|neoforge server|gametest [java options...]
#   ./run.sh fabric|forge|neoforge client [--player] [--vanilla] [--title] [java options...]
# Build first with: mvn -B install -DskipTests
set -euo pipefail
root="$(cd "$(dirname "$0")" && pwd)"
loader="$1"; side="$2"; shift 2
case "$loader" in fabric) main=host.fabric.FabricServer;; forge) main=host.forge.ForgeServer;;
  neoforge) main=host.neoforge.NeoForgeServer;; *) echo "loader: fabric, forge or neoforge" >&2; exit 2;; esac
arg=""
case "$side" in server) ;; client) main="${main%Server}Client"
  while [ "${1:-}" = --player ] || [ "${1:-}" = --vanilla ] || [ "${1:-}" = --title ]; do arg="$arg $1"; shift; done;;
  gametest) arg="$main"; main=host.GameTestRunner; set -- -Dforge.enableGameTest=true "$@";;
  *) echo "side: server, client or gametest" >&2; exit 2;; esac
stubs="$root/stubs/target/torvatia-stubs-1.0.0.jar"
mkdir -p "$root/run/$loader" && cd "$root/run/$loader"
exec java -javaagent:"$stubs" "$@" \
  -cp "$stubs:$root/$loader/target/torvatia-$loader-1.0.0.jar:$(cat "$root/stubs/target/classpath.txt")" "$main" $arg
