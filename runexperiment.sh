#!/usr/bin/env bash
# Runs one experiment through ExperimentRunner from the built project, in the repository root
# (the program reads and writes data/ there). The scripts that `Causa genexpscript` and
# `Causa genbenscript` print call it once a line.
# Usage: ./runexperiment.sh <experiment> <algorithm> <#iterations> <id> [placementsPerStep]
set -e
cd "$(dirname "$0")"
[ -d target/lib ] || mvn -q -B package -DskipTests
exec java -cp "target/classes:target/lib/*" se.melsanor.cs.ds.causa.simulator.ExperimentRunner "$@"
