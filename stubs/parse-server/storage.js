// Stand-in for the app's cloud image storage (config AZURE_URL): serves ./storage (the gallery index.txt and its images) under /storage.
const express = require('express');
module.exports = express.Router().use('/storage', express.static(__dirname + '/storage'));
